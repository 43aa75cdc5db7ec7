package via;

/**
 * Settings of the .NET parser tool: the framework moniker its build targets.
 */
public final class ParserConfig {
    public static final ParserConfig DEFAULT = new ParserConfig(TargetFramework.DEFAULT);

    public final String targetFramework;

    public ParserConfig(TargetFramework targetFramework) {
        this.targetFramework = targetFramework.moniker;
    }
}
