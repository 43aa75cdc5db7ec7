/*
 * Abstract base for language parsers that turn a source file into a cached ARFile tree ready for
 * analysis. forLanguage keeps one shared instance per language and creates and resets it on first
 * request; only Python is handled. parseFile canonicalizes the path. On a cache miss it calls the
 * subclass's doParse, then links parents, runs the symbol table, calls afterParse and builds
 * control-flow graphs. reset must run before the first parse, because it creates the symbol table.
 */
package via;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.Assignment;
import org.lorlerix.analysis.ar.nodes.BooleanLiteral;
import org.lorlerix.analysis.ar.nodes.BytesLiteral;
import org.lorlerix.analysis.ar.nodes.CompositeExpression;
import org.lorlerix.analysis.ar.nodes.DefaultAssignment;
import org.lorlerix.analysis.ar.nodes.FloatLiteral;
import org.lorlerix.analysis.ar.nodes.Identifier;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.ar.nodes.ImportAll;
import org.lorlerix.analysis.ar.nodes.Literal;
import org.lorlerix.analysis.ar.nodes.LongLiteral;
import org.lorlerix.analysis.ar.nodes.MemberExpression;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.ar.nodes.NoneLiteral;
import org.lorlerix.analysis.ar.nodes.Return;
import org.lorlerix.analysis.ar.nodes.StringLiteral;
import org.lorlerix.analysis.ar.nodes.TypeIdentifier;
import org.lorlerix.analysis.ar.nodes.UnpackArgument;

public abstract class SourceParser {

    /**
     * Marker searched for in a jdeps failure's output to tell a syntax error from other parse
     * failures.
     */
    private static final String SYNTAX_ERROR = "SyntaxError";
    /**
     * One parser per language; filled only by forLanguage, which is synchronized.
     */
    private static final Map<AnalysisContext2, SourceParser> instances = new HashMap<>();
    private static String lastPath;
    protected final Gson gson;
    protected ArgumentAccumulatingRunner parser;
    private final ScopeVisitor indexer;
    private AnalysisDriver symbolTable;
    /**
     * Keys hold canonical paths, so different spellings of one file share an entry; there is no
     * size limit, and only reset empties it.
     */
    private Cache<Key, ARType> parsedFiles;
    private NodeCache nodeCache;
    private ParentLinkingVisitor visitor;

    static {
        FileUtils.getTempDirectory().getAbsolutePath();
    }

    public SourceParser() {
        indexer = new ScopeVisitor();
        gson = new GsonBuilder().registerTypeAdapterFactory(RuntimeTypeAdapterFactory.of(Literal.class, "literalType")
                .registerSubtype(LongLiteral.class, "INT").registerSubtype(StringLiteral.class, "STR")
                .registerSubtype(BytesLiteral.class, "BYTES").registerSubtype(BooleanLiteral.class, "BOOL")
                .registerSubtype(NoneLiteral.class, "NONE").registerSubtype(FloatLiteral.class, "FLOAT"))
                .registerTypeAdapterFactory(RuntimeTypeAdapterFactory.of(ARType.class, "node_type")
                        .registerSubtype(ARFile.class, "FILE").registerSubtype(ARClass.class, "CLASS").registerSubtype(ARMethod.class, "METHOD"))
                .registerTypeAdapterFactory(RuntimeTypeAdapterFactory.of(AbstractRepresentationNode.class, "node_type")
                        .registerSubtype(ARFile.class, "FILE").registerSubtype(ARMethod.class, "METHOD")
                        .registerSubtype(ARClass.class, "CLASS").registerSubtype(Literal.class, "LITERAL")
                        .registerSubtype(Identifier.class, "IDENTIFIER").registerSubtype(Assignment.class, "ASSIGNMENT")
                        .registerSubtype(DefaultAssignment.class, "DEFAULT_ASSIGNMENT").registerSubtype(UnpackArgument.class, "UNPACK_ARG")
                        .registerSubtype(Import.class, "IMPORT").registerSubtype(ImportAll.class, "IMPORT_ALL")
                        .registerSubtype(MemberExpression.class, "MEMBER_EXPRESSION").registerSubtype(CompositeExpression.class, "COMPOSITE")
                        .registerSubtype(Return.class, "RETURN").registerSubtype(MethodInvocation.class, "METHOD_INVOCATION")
                        .registerSubtype(TypeIdentifier.class, "TYPE_IDENTIFIER")).create();
        parsedFiles = CacheBuilder.newBuilder().concurrencyLevel(1).build();
        visitor = new ParentLinkingVisitor((byte) 0);
    }

    /**
     * Python's directory is ../python when it holds run.bat and ../python/python otherwise, both
     * relative to the working directory; any other language throws UnsupportedOperationException.
     */
    public static synchronized SourceParser forLanguage(AnalysisContext2 language) {
        if (!instances.containsKey(language)) {
            Consumer<String> outputConsumer = null;
            File pythonDir;
            switch (language) {
                case Python:
                    Path parentDir = Paths.get("..", "python");
                    if (Paths.get(parentDir.toString(), "run.bat").toFile().exists()) {
                        pythonDir = parentDir.toFile();
                    } else {
                        pythonDir = Paths.get("..", "python", "python").toFile();
                    }

                    PythonFileParser parser = new PythonFileParser(pythonDir, outputConsumer);
                    // Needed before use, since the symbol table only exists after reset.
                    parser.reset();
                    instances.put(language, parser);
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported language " + language);
            }
        }
        return instances.get(language);
    }

    public static void resetAll() {
        // Drops the caches and symbol tables of every instance created so far.
        instances.values().forEach(SourceParser::reset);
    }

    /**
     * Replaces the cache instead of clearing it, and rebuilds the symbol table around the same
     * indexer.
     */
    public void reset() {
        parsedFiles = CacheBuilder.newBuilder().concurrencyLevel(1).build();
        visitor = new ParentLinkingVisitor((byte) 0);
        symbolTable = new AnalysisDriver(indexer);
    }

    public final ARFile parseFile(String path, String className, File outDir) throws IOException {
        // The result is cast to ARFile, so doParse must return an ARFile for file paths.
        return (ARFile) parseWithCache(new SimpleKey(path), className, outDir);
    }

    private ARType parseWithCache(Key key, String className, File outputDir) {
        // Null and empty paths are rejected before any canonicalization or cache lookup.
        if (Strings.isNullOrEmpty(key.value)) {
            throw new ImportParseException("Filepath cannot be null or empty");
        }

        // The path as given is kept for error messages, while the key uses the canonical form:
        // with /src as working directory, "a/../b.py" and "/src/b.py" both map to "/src/b.py".
        String filePath = key.value;
        // A failure here is thrown as canonicalPath's RuntimeException, outside the try, so the
        // handling below does not rewrap it.
        String keyValue = canonicalPath(key.value);
        // A copy is changed so the caller's key keeps its value.
        Key normalizedKey = key.copy();
        normalizedKey.value = keyValue;
        try {
            // The loader runs only on a miss, and a failed load leaves no entry, so the next call
            // retries. Parent links come first so the symbol table and afterParse see a linked
            // tree; CFGs are built for every ARType descendant, then for the file.
            return parsedFiles.get(normalizedKey, () -> {
                ARType parsed = doParse(normalizedKey, className, outputDir);
                if (parsed instanceof ARFile) {
                    ARFile parsedFile = (ARFile) parsed;
                    parsedFile.accept(visitor, null);
                    symbolTable.run(parsedFile);
                    afterParse(parsedFile);
                    parsedFile.getDescendants().forEach(node -> {
                        if (node instanceof ARType) {
                            ((ARType) node).initCfg();
                        }
                    });
                    parsedFile.initCfg();
                }

                return parsed;
            });
        } catch (Exception e) {
            boolean isSyntaxError;
            // Guava wraps loader failures, so the real error is the cause; a jdeps failure whose
            // output contains SyntaxError becomes a WrappedAnalysisException naming the original
            // path.
            if (e.getCause() != null && e.getCause() instanceof JdepsFailureException) {
                JdepsFailureException failure = (JdepsFailureException) e.getCause();
                isSyntaxError = failure.output.contains(SYNTAX_ERROR);
            } else {
                isSyntaxError = false;
            }

            if (isSyntaxError) {
                throw new WrappedAnalysisException(filePath, e);
            }

            // Other unchecked causes are rethrown inside a plain RuntimeException; everything
            // else, including jdeps failures without the marker, becomes an AnalysisException.
            if (e.getCause() instanceof RuntimeException && !(e.getCause() instanceof JdepsFailureException)) {
                throw new RuntimeException(e.getCause());
            }

            throw new AnalysisException(String.format("Couldn't parse file at %s. Details = %s, TypeKey = %s", filePath, e.getMessage(), "FILE"), e);
        }
    }

    private static String canonicalPath(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (IOException e) {
            throw new RuntimeException("Couldn't find canonical path for given filepath: " + path, e);
        }
    }
    
    /**
     * Called after parent linking and the symbol table pass, before CFGs are built.
     */
    protected abstract void afterParse(ARType fileNode);

    /**
     * Produces the tree for a canonical key; called only on cache misses.
     */
    protected abstract ARType doParse(Key key, String className, File outputDir);

    public final void clearCache() {
        // Each cached value has its data cleared but stays cached, so a later parseFile for that
        // path returns this same object without reparsing.
        parsedFiles.asMap().forEach((key, value) -> {
            value.clearData();
        });
    }
}
