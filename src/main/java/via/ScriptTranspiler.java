/*
 * Turns a script file into an AST. A node process first runs a bundled parser script on the
 * source; the module is then loaded through SourceModuleResolver, copied to a temporary file next
 * to the module, and parsed with ScriptParser. The result is renamed and has its line numbers
 * remapped from a source map beside the source. Results are cached per source file, and parser
 * warnings are stored by thread name and module in warningsByThread. SourceModuleResolver.factory
 * must be set first, or resolution throws.
 */
package via;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

/**
 * Transpiles script files with node and returns the result as AST.
 *
 */
public class ScriptTranspiler {
    /**
     * Transpile results cache
     */
    private static final Cache<File, TranspileResult> transpileCache = CacheBuilder.newBuilder()
            .maximumSize(1000).build();

    private static final RunningJarLocator runningJarLocator = RunningJarLocator.INSTANCE;

    /**
     * Thread name to module name (without .js) to formatted warning strings; entries are only ever
     * added here.
     */
    public static Map<String, Map<String, Set<String>>> warningsByThread = new ConcurrentHashMap<>();
    /**
     * Transpiles the source file and returns its output as AST.
     *
     * @param source source file
     * @param moduleFile package.json entry file
     * @param packageJson package.json file
     *
     * @return transpileResult
     */
    
    @SneakyThrows
    public static TranspileResult transpile(final File source,
                                            final File moduleFile,
                                            final File packageJson) {
		// Keyed by source alone, so a later call with a different moduleFile or packageJson still
		// gets the first cached result.
		return transpileCache.get(source, () -> {
		    final File tempTarget;
		    TranspileResult astRoot = null;
		    
		    final File localSource = source;
		    final File localModuleFile = moduleFile;
		    final File localPackageJson = packageJson;
		    
		    // The node process runs in the JVM's user.dir as its working directory.
		    final String nodeStatement = System.getProperty("user.dir");
		    
		    // Runs node on javaScriptParser.js from the running jar's extraction directory with
		    // the source's canonical path; only its exit code is checked here.
		    final String[] command = new String[]{"node", runningJarLocator.getExtractionDir().resolve("NodeJsJavaScriptAST/javaScriptParser.js").toFile().getCanonicalPath(), localSource.getCanonicalPath()};
		    String userDir = Paths.get(nodeStatement).toAbsolutePath().toString();
		    int runAcorn = new ProcessRunner2(userDir, command).execute3(); 
		    
		    // Any nonzero exit aborts the load, with the command echoed as JSON.
		    if (runAcorn != 0) {
		        throw new Exception("Can not run: " + new Gson().toJson(command));
		    }

		    ModuleSource resolvedSource = SourceModuleResolver.resolve(localPackageJson , localModuleFile);
		    
		    // The resolved module is decoded with the platform default charset.
		    Reader reader = new InputStreamReader(resolvedSource.openStream());
		    int character;
		    StringBuilder commonjs = new StringBuilder();
		    while ((character = reader.read()) != -1) { commonjs.append((char) character); }
		    
		    // The temporary copy sits in the module file's directory, and its name ends in __EUA__
		    // plus the module name; the finally block deletes both this copy and moduleFile
		    // itself.
		    tempTarget = File.createTempFile("______", "__EUA__" + localModuleFile.getName(), localModuleFile.getParentFile());
		    String sourceMapName = null;
		    
		    try {
		        try(final BufferedWriter codeSnippetWriter = Files.newBufferedWriter(tempTarget.toPath())) {
		              codeSnippetWriter.write(commonjs.toString());
		        }
		        final String codeSnippetPath = tempTarget.getCanonicalPath();
		        String inFile = codeSnippetPath;
		        final String moduleName = localSource.getName();
		        final String filePath = inFile;
		        
		        // Inorder to sync line numbers
		        String collect = Files.readAllLines(Paths.get(inFile))
		      		  .stream().map(ScriptTranspiler::commentShebang)
		            .collect(Collectors.joining(System.lineSeparator()));
		        
		        // WarningCollector records warnings and errors alike as strings.
		        final ParserErrorReporter reporter = new WarningCollector();
		        ParserOptions options = new ParserOptions();
		        options.setErrorReporter(reporter);
		        options.extendedSyntax = true;
		        options.errorRecovery = true;
		        ScriptParser compiler = new ScriptParser(options, options.errorReporter);
		        // parse the transpiled code
		        final TranspileResult parsed = compiler.parse(collect, filePath, 1);
		        
		        // Example: source app.js gives fileName app, sourceName <module dir>/app.js, and
		        // each ScriptNode named app; a name without .js is kept whole and still gets .js
		        // appended for sourceName.
		        String fileName = moduleName;
		        if (fileName.endsWith(".js")) {
		          fileName = FilenameUtils.removeExtension(fileName);
		        }
		        parsed.sourceName = new File(new File(filePath).getParent(), fileName + ".js").getCanonicalPath();
		        new ModuleNameSetter(parsed, fileName);
		        
		        // Warnings are grouped by current thread name and then by module name, and merge
		        // with earlier ones for the same pair.
		        if(((WarningCollector)reporter).warnings.size() > 0) {
		            if(!warningsByThread.containsKey(Thread.currentThread().getName())) {
		            	warningsByThread.put(Thread.currentThread().getName(), new HashMap<>());
		            }
		            Map<String, Set<String>> warningsByModule = warningsByThread.get(Thread.currentThread().getName());
		            if(!warningsByModule.containsKey(fileName)) {
		            	warningsByModule.put(fileName, new HashSet<>());
		            }
		            warningsByModule.get(fileName).addAll(((WarningCollector)reporter).warnings);
	            }
		        // astRoot is set before remapping, so a failure while loading the map still
		        // returns the parsed AST, only with its transpiled line numbers.
		        astRoot = parsed;
		    
		        // map the nodes to their original lines.
		        final String canonicalPath = localSource.getCanonicalPath();
		        // The map is expected at the source path with everything from the last dot
		        // replaced, e.g. /a/b.ts gives /a/b_transpiled.map; a path with no dot throws here
		        // and is logged like any other failure.
		        sourceMapName = canonicalPath.substring(0, canonicalPath.lastIndexOf(".")) + "_transpiled.map";
		        new SourceMapLineMapper(
		                astRoot,
		                new File(sourceMapName)
		        );
		    } catch (Exception e) {
		        // Failures after the node step are logged, not rethrown; if parsing never
		        // finished, astRoot stays null.
		        ViaLogger.getInstance().log(MessageCode.EUA110 + ": " + source.toString() + "failed to convert");
		    } finally {
		        // Runs even on failure; the source map is deleted only if its name was already
		        // computed.
		        tempTarget.delete();
		        localModuleFile.delete();
		        if (sourceMapName != null) {
		            new File(sourceMapName).delete();
		        }
		    }
		    // With assertions enabled a null AST fails here; otherwise null reaches Guava's
		    // Cache.get, which does not accept a null load result.
		    assert astRoot != null;
		    return astRoot;
		});
    }
    
    /**
     * Comments out a shebang line.
     * @param s line content
     * @return commented shebang
     */
    
    private static String commentShebang(String s) {
        // Prefixing // keeps the line in place, so line numbering is unchanged, e.g.
        // #!/usr/bin/env node becomes //#!/usr/bin/env node.
        if (s.startsWith("#!")) {
            return "//" + s;
        } else {
            return s;
        }
    }
}
