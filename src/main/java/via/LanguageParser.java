/*
 * Keeps one parser per language in a static map, and in each parser caches parsed trees under a
 * normalized file path. On a cache miss, parseFile calls the subclass's parseSource. It then runs
 * the flattening and linking visitors and analyzes every scope not yet analyzed. After that it
 * propagates context, indexes the tree, post-processes it and collects type dependencies, in that
 * order. Failures become SyntaxFailure, a plain RuntimeException around the cause, or
 * ParseFailure. reset has to run before the first parse, because it is what creates the indexer.
 */
package via;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

/**
 * Base class for language parsers. Parses source files into trees, runs the
 * analysis passes over them and caches the results by file path.
 */
public abstract class LanguageParser {

    private static Consumer<String> outputListener = (consumer) -> { };
    private final ReferenceCleaner registry = new ReferenceCleaner();
    private final TypeDependencyCollector collector = new TypeDependencyCollector();
    /**
     * Filled lazily by forLanguage, which creates and resets a parser the first time a language is
     * asked for.
     */
    private static final Map<Language2,LanguageParser> parsers = new HashMap<>();
    private TreeWalker indexer;
    private ContextPropagator tracker = new ContextPropagator();
    private CfgFlattener adapter = new CfgFlattener();
    private CfgLinker linker = new CfgLinker();
    /**
     * Public and static, so it is shared by every parser.
     */
    public static String tempDirectory = FileUtils.getTempDirectory().getAbsolutePath();
    public Context2 context;

    // Cache of parsed files, keyed by file path
    public Cache<Path,DirectoryNode> cache = CacheBuilder.newBuilder()
            .concurrencyLevel(1)
            .build();

    /**
     * Synchronized so the contains-then-put check creates at most one parser per language. Each
     * new parser is reset before it is stored, which builds its indexer.
     */
    public static synchronized LanguageParser forLanguage(Language2 language) {
        Consumer<String> extendParser = null;
        String tempDir = null;
        if (null != tempDir) LanguageParser.tempDirectory = tempDir;
        if (!parsers.containsKey(language)) {
            LanguageParser thisParser;

            switch(language) {
                case Python:
                    thisParser = new PythonParser(extendParser);
                    thisParser.reset();
                    break;
                case JavaScript:
                    thisParser = new BabelParser((byte) 0);
                    thisParser.reset();
                    break;
                case DotNet:
                    // Paths are relative to the working directory. dotNet/ARParser is used when it
                    // contains ArParser.csproj; otherwise dotNet/ArParser is used.
                    Path path1 = Paths.get("dotNet/ARParser");
                    File file = Paths.get(path1.toString(),
                            "ArParser.csproj").toFile().exists()
                            ? path1.toFile()
                            : Paths.get("dotNet/ArParser").toFile();

                    thisParser = new DotNetParser(file, extendParser);
                    thisParser.reset();
                    break;
                // Nothing is stored for an unsupported language, so each call with it throws
                // again.
                default:
                    throw new UnsupportedOperationException("Unsupported " +
                            "language " + language);
            }

            parsers.put(language, thisParser);
        }

        return LanguageParser.parsers.get(language);
    }

    /**
     * Dropping the stored instance makes forLanguage build and reset a new parser, with an empty
     * cache.
     */
    public static LanguageParser reload(Language2 language) {
        LanguageParser.parsers.remove(language);
        return LanguageParser.forLanguage(language);
    }

    /**
     * Returns the Registry that this parser is using
     */
    public ReferenceCleaner getRegistry() {
        return this.registry;
    }

    /**
     * Replaces the cache and every pass object, so files parsed earlier are parsed again on their
     * next request. The final registry and dependency collector are kept, and the new indexer is
     * built over the same registry.
     */
    public void reset() {
        this.cache = CacheBuilder.newBuilder()
                .concurrencyLevel(1)
                .build();
        this.tracker = new ContextPropagator();
        this.adapter = new CfgFlattener();
        this.linker = new CfgLinker();
        this.indexer = new TreeWalker(this.getRegistry());
    }

    /**
     * Uses a cached tree when there is one. Subclasses may override this to set up state before
     * calling parseFile.
     */
    public DirectoryNode parse(String name) {
        return this.parseFile(Paths.get(name), false);
    }

    public final DirectoryNode parse(String name, boolean refreshCache) {
        return this.parseFile(Paths.get(name), refreshCache);
    }

    /**
     * With invalidateCache, the entry for the normalized path is removed. Entries are stored under
     * the normalized path.
     */
    public final DirectoryNode parseFile(Path filePath, boolean invalidateCache) {

        // Only null is rejected here; other path problems surface from the normalization below.
        if (filePath == null)
            throw new EmptyPathException("Filepath cannot be null or empty");

        try {

            // Normalize the path so that the same file maps to one cache entry
            Path filePath2 = new File(DependencyHashes.canonicalPath(
                    (filePath.toFile())).replace("\\","/")).toPath();

            if (invalidateCache)
                this.cache.invalidate(filePath2);

            // Guava runs the loader at most once per key. An exception thrown inside it reaches
            // the catch below wrapped, which is why the handlers there look at getCause.
            DirectoryNode rootNode = this.cache.get(filePath2,
                    () -> {
                        // The loader parses the path as given; the normalized path is used only as
                        // the cache key.
                        DirectoryNode root = this.parseSource(filePath);
                        root.accept(adapter, null);
                        root.accept(linker, null);
                        Collection<Method2> allScopes = root.getAllScopes();
                        // The root is added so that the file-level scope is analyzed together with
                        // its nested scopes.
                        allScopes.add(root);
                        Iterator<Method2> scopes = allScopes.iterator();

                        while (scopes.hasNext()) {
                            Method2 it = scopes.next();
                            // The analyzed flag keeps a scope from being analyzed twice.
                            if (!it.analyzed)
                                it.analyze();
                        }

                        // Context propagation runs only after every scope has been analyzed.
                        // Indexing, post-processing and dependency collection then work on the
                        // finished tree.
                        root.accept(tracker, null);
                        this.index(root);
                        this.postProcess(root);
                        this.collector.collectDependencies(root);
                        return root;
                    });

            return rootNode;
        } catch (Exception e) {
            // The syntax check comes first, so a syntax error becomes SyntaxFailure even when its
            // cause is a runtime exception.
            if (isSyntaxError(e))
                throw new SyntaxFailure(filePath.toString(), e);

            // For example, an IllegalStateException thrown in the loader arrives wrapped; its
            // cause is rethrown in a plain RuntimeException. A PythonException cause falls through
            // to ParseFailure instead.
            if (e.getCause() instanceof RuntimeException &&
                    !(e.getCause() instanceof PythonException))
                throw new RuntimeException(e.getCause());

            throw new ParseFailure(String.format("Couldn't parse file at " +
                    "%s. Details = %s", filePath, e.getMessage()), e);
        }
    }

    /**
     * Decides, for each language, whether a caught exception counts as a syntax error.
     */
    protected abstract boolean isSyntaxError(Exception exception);

    protected void index(DirectoryNode root) {
        this.indexer.walk(root);
    }

    /**
     * Runs last, just before dependency collection, on the fully analyzed and indexed tree.
     */
    protected abstract void postProcess(Method2 root);

    /**
     * Must return the file's root node, ready for the linking and analysis passes.
     */
    protected abstract DirectoryNode parseSource(Path filepath);
}
