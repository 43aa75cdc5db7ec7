package via;

import java.net.URL;

/**
 * What the call graph of scripts is built with: the class hierarchy the scripts load into, the URL
 * that file names in the scripts resolve against, and the objects a variable of a node may hold.
 */
public final class ScriptContext {

    public final ClassRepository runtime;
    public final URL baseUrl;
    private final ArgumentSources argumentSources;

    /**
     * All three values are kept as given, and none is checked for null.
     */
    public ScriptContext(ClassRepository runtime, URL baseUrl, ArgumentSources argumentSources) {
        this.runtime = runtime;
        this.baseUrl = baseUrl;
        this.argumentSources = argumentSources;
    }

    public ArgumentSources argumentSources() {
        return argumentSources;
    }
}
