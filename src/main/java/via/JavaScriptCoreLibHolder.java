package via;

/**
 * Enum holder that creates the one JavaScriptCoreLib instance.
 */
enum JavaScriptCoreLibHolder {

	INSTANCE;

	JavaScriptCoreLib instance = new JavaScriptCoreLib((byte) 0);
}
