/*
 * Parses a source file by running an external .NET parser program with the configured dotnet
 * command; the program writes the tree as JSON to a temporary file, which is read back into a
 * DirectoryNode. An imports map from type names to assembly paths, and a delegates file beside it,
 * are passed to the program when present. After loading, each class's superclass names are looked
 * up in the same tree, or else in an assembly found through the imports map, and the found class
 * is added to the class's parent classes. getRegistry supplies a ChildRemover as the reference
 * cleaner.
 */
package via;

import com.google.common.collect.ObjectArrays;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;

public final class DotNetParser extends LanguageParser {

    private static String invalidFileNameChars = "[\\\\/:*?\"<>|]";
    private static String delegatesFileName = "delegates.json";

    private static final String JSON_EXTENSION = ".json";
    private static final String importsFileName = "imports.json";
    /**
     * Default parser project folder, resolved once when the class loads; each constructor
     * overwrites this static field, so the most recently constructed parser's folder applies to
     * all instances.
     */
    private static File parserFile = new File(PathResolver.resolve("dotNet/ArParser"));

    private final Consumer<String> logger;
    private final DotNetCoreLib typeCache;
    private ParserConfig config;

    public DotNetParser(final File parserFile, final Consumer<String> logger) {
        this(parserFile, ParserConfig.DEFAULT, logger);
    }

    private DotNetParser(final File parserFile, final ParserConfig config, final Consumer<String> logger) {
        DotNetParser.parserFile = parserFile;
        this.logger = logger;

        // The core library object is shared, and its project is set to this parser's config, so it
        // holds the config of the most recently constructed parser.
        this.typeCache = DotNetCoreLib.instance;
        this.config = config;
        this.typeCache.setProject(config);
    }

    private ReferenceCleaner postProcessor = new ChildRemover();
    private String importsPath, delegatesPath;     // imports.json and delegates.json paths
    /**
     * type2DllMap maps a type name to the path of the assembly defining it, read from
     * imports.json; it stays null until that file is read.
     */
    private Map<String, String> type2DllMap, typeNameMap;

    @Override public final ReferenceCleaner getRegistry() { return postProcessor; }

    /**
     * Only classes that are direct child nodes are checked; other children are skipped.
     */
    @Override public final void postProcess(final Method2 node) {
        node.getChildNodes()
                .stream()
                .filter(child -> child instanceof ClassDeclaration)
                .map(child -> (ClassDeclaration)child)
                .forEach(child ->
                        child.getDescendants().forEach(member -> {
                            if (member instanceof MethodNode) {
                                if (member.getName().equals(child.getName())) {
                                    ((MethodNode) member).markEntryPoint();
                                }
                            }
                        })
                        /* a method named like its class is marked as an entry point */
                );
    }

    /**
     * Lombok's SneakyThrows lets the checked IO and canonical-path exceptions of this method
     * escape unchecked. The output JSON is named after the input file plus .json inside
     * tempDirectory, e.g. Program.cs gives Program.cs.json, so inputs sharing a file name in
     * different folders share one output file.
     */
    @SneakyThrows
    @Override public final DirectoryNode parseSource(final Path sourceFilePath) {
        final String path = sourceFilePath.toString();
        // When an imports path is set, a delegates.json in the same folder is used if it exists,
        // and the imports JSON is read into type2DllMap; a missing imports file leaves the map as
        // it was.
        if (importsPath != null) {
            this.importsPath = importsPath;
            String delegatesPath_ = new File(this.importsPath).getParent() + File.separatorChar + delegatesFileName;
            if (new File(delegatesPath_).exists()) this.delegatesPath = delegatesPath_;

            try {
                this.type2DllMap = new Gson().fromJson(new FileReader(this.importsPath), Map.class);
            } catch (FileNotFoundException ignored) { }
        }
        final String outputFileName = new File(path).getName();
        final File output = new File(tempDirectory, outputFileName + JSON_EXTENSION).getCanonicalFile();

        // Flags for imports and delegates are included only when their paths qualify, and null
        // stands in their places otherwise. hasImports runs twice here, so an imports path with
        // the wrong file name is logged twice.
        final CommandRunner2 runner = new CommandRunner2(parserFile.toString(), config,
                "-inputFile", path, "-outputFile", output.getCanonicalPath(),
                hasImports() ? "-importJson" : null,
                hasImports() ? this.importsPath : null,
                hasDelegates() ? "-delegates" : null,
                hasDelegates() ? delegatesPath : null,
                null, null);
        // The published assembly is expected under the parser folder at
        // bin/Release/F/publish/N.dll, where F is the runner's target framework and N the folder
        // name, e.g. folder ArParser gives bin/Release/F/publish/ArParser.dll.
        final String releasePath = new File(parserFile,
                new File(String.format("bin/Release/%s/publish/%s.dll",
                        runner.owner.targetFramework, parserFile.getName())).getPath()).getCanonicalPath();

        // The command is the dotnet command and the assembly path, followed by the runner's own
        // arguments.
        runner.run(ObjectArrays.concat(new String[] { config.dotnetCommand(), releasePath }, runner.arguments, String.class));
        String json = FileUtils.readFileToString(output, StandardCharsets.UTF_8);
        DirectoryNode scope = new Gson().fromJson(json, DirectoryNode.class);
        scope.getChildNodes().stream()
                .filter(child -> child instanceof ClassDeclaration)
                .map(child -> (ClassDeclaration)child)
                .forEach(child ->
                        child.getSuperclassList().forEach(type -> {
                            ClassDeclaration parentClass;
                            // Generic arguments are removed before lookup, so List<int> is looked
                            // up as List.
                            String name = stripGenerics(type.render());
                            if ((parentClass = scope.findClass(name)) == null) {
                                if (type2DllMap == null) {
                                    log("type2DllPath is null, cannot look for " + name);
                                } else {
                                    String typeName = stripGenerics(name);
                                    String dllPathOfType = type2DllMap.get(typeName);
                                    ClassDeclaration classFound = null;
                                    if (dllPathOfType != null) {
                                        // The defining assembly is parsed recursively with this
                                        // same method, and the first class whose name matches
                                        // exactly is taken; if none matches, Optional.get throws
                                        // NoSuchElementException.
                                        classFound = (ClassDeclaration)parseSource(Paths.get(dllPathOfType))
                                                .getChildScopes().stream().filter(type_ ->
                                                        type_ instanceof ClassDeclaration && type_.getName().equals(name)).findFirst().get();
                                    } else {
                                        log("Failed to find containing DLL for type : " + name +
                                                ", check imports file " + importsPath);
                                    }
                                    parentClass = classFound;
                                }
                                // A lookup that found nothing adds no dependency.
                                if (parentClass != null) addDependency(parentClass, child);
                            } else addDependency(parentClass, child);
                        })
                );
        return scope; }

    private boolean hasDelegates() { return delegatesPath != null; }

    /**
     * Imports are used only when the path ends with imports.json; any other name is logged and
     * treated as absent.
     */
    private boolean hasImports() {
        if (importsPath == null) return false;
        else if (importsPath.endsWith(importsFileName)) return true;
        else {
            logger.accept("An imports json with invalid filename was supplied: " + importsPath);
            return false;
        }
    }

    private void log(final String logMessage) {
        if (logger != null) {
            logger.accept(logMessage);
        }
    }

    /**
     * Cuts the name at its first '<'. Example: Dictionary<string, List<int>> gives Dictionary.
     * Text after the last '>' is dropped as well and then logged, e.g. Outer<T>.Inner gives Outer
     * with a message.
     */
    private String stripGenerics(String nested) {
        String stripped = nested;
        if (nested.contains("<")) {
            int openPos = nested.indexOf('<');
            int closePos = nested.lastIndexOf('>');
            stripped = nested.substring(0, openPos);

            if (closePos < nested.length() - 1 && logger != null)
                logger.accept("Unexpected class name with generics: "
                        + nested + ". After removing: " + stripped);
        }
        return stripped;
    }

    /**
     * Adds depClass to the parent classes of me, which must be a ClassDeclaration, unless depClass
     * is me or already has me among its ancestors, which keeps inheritance cycles out. depClass is
     * returned unchanged, null included.
     */
    static private ClassDeclaration addDependency(ClassDeclaration depClass, Method2 me) {
        if (depClass != null) {
            ClassDeclaration target = (ClassDeclaration) me;
            Set<ClassDeclaration> depClasses = Collections.singleton(depClass);

            for (ClassDeclaration dep : depClasses)
                if (!dep.getAncestorsRecursive().contains(target) && !dep.equals(target))
                    target.parentClasses.add(dep);
        }

        return depClass;
    }

    /**
     * Every exception is reported as not being a syntax error.
     */
    @Override public final boolean isSyntaxError(final Exception e) { return false; }

    /**
     * The per-file result cache is cleared before the base reset runs.
     */
    @Override public final void reset() {
        resultCache.clear();
        super.reset(); }
    private Map<String, DirectoryNode> resultCache = new HashMap<>();
}
