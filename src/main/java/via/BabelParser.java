package via;

import com.google.common.collect.Lists;
import com.google.javascript.jscomp.SourceFile;
import com.lorlerix.transpiler.Transpiler;
import com.lorlerix.transpiler.babel.BabelConfiguration;
import com.lorlerix.transpiler.babel.GraalBabelTranspiler;
import com.lorlerix.transpiler.babel.NodeJsBabelTranspiler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Consumer;

/**
 * Transpiles each source with Babel, then parses the output with the Closure compiler.
 */
public final class BabelParser extends LanguageParser {
    private static String SYNTHETIC_PREFIX = "SYNTHETIC ";
    /** "graal" runs Babel's standalone build in the JVM (GraalBabelTranspiler), else node runs Babel */
    public static final String TRANSPILER_PROPERTY = "lorlerix.babel.transpiler";
    private final Transpiler transpiler;

    public BabelParser() {
        this("graal".equals(System.getProperty(TRANSPILER_PROPERTY)) ? new GraalBabelTranspiler() : new NodeJsBabelTranspiler());
    }
    private CompilerSession session;

    private BabelParser(Transpiler transpiler) {
        this.transpiler = transpiler;
        session = new CompilerSession();
    }

    public BabelParser(byte unused) {
        this();
    }


    private Consumer<String> errorHandler;
    /** the application root and filter that module requests resolve against; none when null */
    public PathResolverConfig moduleIndex;

    @Override public final void index(DirectoryNode module) { }

    @Override public final boolean isSyntaxError(final Exception e) {
        String message = e.getMessage();
        // An exception with no message is not treated as a syntax error.
        return message != null && (message.contains("SyntaxError") || message.contains("this is a file with invalid syntax"));
    }

    @Override public final void postProcess(Method2 node) { }

    @Override public final DirectoryNode parseSource(final Path sourceFilePath) {
        Transpiler.Result transpiled = transpile(sourceFilePath);
        File fileToParse = transpiled.getTranspiledFile().toFile();
        CompilerSession session = this.session;

        // try each session in turn until one parses without errors
        while (true) {
            if (session.compiler == null) throw new ClosureParseException(session.names);
            // Errors are cleared before each attempt, so errors recorded for an earlier file
            // do not stop a session from succeeding.
            session.names.clear();
            session.node = session.compiler.parse(SourceFile.fromFile(fileToParse.getAbsolutePath()));
            if (session.names.isEmpty()) break;
            session = session.parent;
        }
        final ParseContext context = new ParseContext(session.names, sourceFilePath, transpiled);
        if (moduleIndex != null) context.resolver = new ModuleResolver(moduleIndex);
        final DirectoryNode scope = (DirectoryNode) context.parse(session.node, new SegmentList());
        // Any unsupported token makes the whole file fail, even though a tree was built.
        if (!context.unsupported.isEmpty()) {
            throw new UnsupportedOperationException("This file contains the following unsupported " +
             "tokens: " + context.unsupported.toString());
        }

        return scope;
    }

    private Transpiler.Result transpile(Path source) {
        // The unambiguous source type lets Babel choose between module and script for each file.
        // the standalone build takes the short preset names
        BabelConfiguration babelConfiguration = transpiler instanceof GraalBabelTranspiler ? BabelConfiguration.REACT_CONF_BABEL_STANDALONE : new BabelConfiguration(Lists.newArrayList("@babel/preset-react", "@babel/preset-typescript", new PresetEnvConfig((byte) 0).getOptions()), null, BabelConfiguration.SourceType.unambiguous);
        try {
            return transpiler.transpile(source, babelConfiguration);
        } catch (IOException ioE) {
            throw new RuntimeException("Failed transpiling " + source, ioE );
        }
    }
}
