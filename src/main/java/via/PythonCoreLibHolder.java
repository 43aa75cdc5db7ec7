package via;

/**
 * Enum holder that creates the one PythonCoreLib instance.
 */
enum PythonCoreLibHolder {

	INSTANCE;

	PythonCoreLib instance = new PythonCoreLib((byte) 0);
}
