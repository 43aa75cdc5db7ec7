/*
 * Single shared extractor for a .NET assembly. Its resource path depends on the project's target
 * framework, so setProject must run before getFiles; until then resourcePaths is unset.
 */
package via;

public final class DotNetCoreLib extends ResourceExtractor2 {
	private String dotNetDir;
	private static String releaseDir = "/WSCollection/bin/Release/";
	private static String publishDllPath = "/publish/WSCollection.dll";
	private ParserConfig project;
	
	private DotNetCoreLib() {
		this.dotNetDir = "../dotNet/DotnetPrioritize";
		this.tempPrefix = "dotnet_core_lib";
	}

	// lets the holder create the instance
	DotNetCoreLib(byte b) {
		this();
	}
	
	public final void setProject(ParserConfig project) {
		this.project = project;
		// With targetFramework F, the path is
		// ../dotNet/DotnetPrioritize/WSCollection/bin/Release/F/publish/WSCollection.dll.
		this.resourcePaths = new String[] { this.dotNetDir + DotNetCoreLib.releaseDir + this.project.targetFramework + publishDllPath };
	}

	public static DotNetCoreLib instance = DotNetCoreLibHolder.INSTANCE.instance;
}
