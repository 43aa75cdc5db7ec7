package via;

/**
 * Enum holder that creates the one DotNetCoreLib instance.
 */
enum DotNetCoreLibHolder {

	INSTANCE;

	DotNetCoreLib instance = new DotNetCoreLib((byte) 0);
}
