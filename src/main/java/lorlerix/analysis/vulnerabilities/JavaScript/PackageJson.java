package lorlerix.analysis.vulnerabilities.JavaScript;

/**
 * Fields are only read through getters; values come from outside this class, e.g. a JSON mapper.
 */
public class PackageJson {

	public static final String DEFAULT_MAIN = "index.js";
	private String version;
	private String name;
	// by default package.json is assumed to have index.js as the entry point unless otherwise determined by the main field
	private String main = DEFAULT_MAIN;

	public String getVersion() {
		return version;
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

}
