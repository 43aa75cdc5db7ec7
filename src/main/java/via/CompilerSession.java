/*
 * Holds a Closure compiler, its configuration and that configuration's error set, linked to a
 * parent session; the public constructor builds three levels, the last with every field null.
 */
package via;

import com.google.javascript.rhino.Node;

import java.util.Set;

public final class CompilerSession {

    public com.google.javascript.jscomp.Compiler compiler;

    public Node node;

    public CompilerSession parent;

    public ClosureCompiler config;

    public Set<String> names;

    public CompilerSession() {
        config = new ClosureCompiler(true);
        compiler = config.compiler;
        names = config.errors;
        parent = new CompilerSession(new ClosureCompiler(false), null);
    }

    /**
     * The nested call receives null, so the recursion stops one level down.
     */
    private CompilerSession(ClosureCompiler config, ClosureCompiler nullableConfig) {
        if (config != null) {
            this.config = config;
            this.compiler = this.config.compiler;
            this.names = this.config.errors;
            this.parent = new CompilerSession(nullableConfig, null);
        }
    }
}
