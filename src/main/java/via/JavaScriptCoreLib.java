package via;

/**
 * Single shared extractor for the bundled JavaScript core script. The private constructor fixes
 * the resource path and temp prefix, and the instance is taken from the holder enum.
 */
public final class JavaScriptCoreLib extends ResourceExtractor2 {

	public static String scriptName = "wscollection.js";
	
	private JavaScriptCoreLib() {
		this.resourcePaths = new String[] { "javascript_core/" + scriptName };
		this.tempPrefix = "javascript_core_lib";
	}

	// lets the holder create the instance
	JavaScriptCoreLib(byte b) {
		this();
	}

	public static JavaScriptCoreLib instance = JavaScriptCoreLibHolder.INSTANCE.instance;
}
