package via;

/**
 * Single shared extractor for the bundled Python runtime file, with a fixed resource path and temp
 * prefix; the instance comes from the holder enum.
 */
public final class PythonCoreLib extends ResourceExtractor2 {

	private PythonCoreLib() {
		// loadResources takes the second path segment as the file name, so this is written as
		// lorlerix_runtime.py.
		this.resourcePaths = new String[] { "python_core/lorlerix_runtime.py" };
		this.tempPrefix = "python_core_lib";
	}

	// lets the holder create the instance
	PythonCoreLib(byte b) {
		this();
	}
	
	public static PythonCoreLib instance = PythonCoreLibHolder.INSTANCE.instance;
}
