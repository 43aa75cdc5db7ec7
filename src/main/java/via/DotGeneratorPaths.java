package via;

/**
 * The files the JS dot generator (JavaScriptDotGenerator/run_main.js) reads and writes for one package set.
 */
public final class DotGeneratorPaths {
    /**
     * Each field holds one file path and stays null until the caller sets it.
     */
    public String projectPath;
    public String entriesPath;
    public String dotPath;
    public String logPath;
    public String packagesPath;
    public String errorPath;
    public String missingImportsPath;
}
