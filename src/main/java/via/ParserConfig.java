package via;

/**
 * Settings of the .NET parser tool: the framework moniker its build targets.
 */
public final class ParserConfig {
    public static final ParserConfig DEFAULT = new ParserConfig(TargetFramework.DEFAULT);

    public final String targetFramework;

    /** the system property that names the dotnet executable, when it is not "dotnet" on the PATH */
    public static final String DOTNET_PROPERTY = "lorlerix.dotnet";

    public ParserConfig(TargetFramework targetFramework) {
        // Only the moniker string is kept, not the TargetFramework itself.
        this.targetFramework = targetFramework.moniker;
    }

    /** the dotnet executable that runs the parser tool */
    public String dotnetCommand() {
        // Read on every call, so a property set after construction still takes effect.
        return System.getProperty(DOTNET_PROPERTY, "dotnet");
    }
}
