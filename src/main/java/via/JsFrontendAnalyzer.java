package via;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.via.api.InvocationType;

/**
 * The JavaScript analysis at level JS_FRONTEND. The application's main file (package.json "main",
 * else index.js) is parsed through Babel and Closure into scopes, the type-inference engine follows
 * the calls from there through the required modules, and each vulnerable function of a dependency
 * that a call reaches is reported with the calls that reach it.
 * <p>
 * A JavaScript vulnerable element names a function of the library's package, "file:function" (the
 * file relative to the package folder, e.g. "lib/index.js:merge") or the function name alone.
 */
public final class JsFrontendAnalyzer extends BaseAnalyzer {

    private static final String NODE_MODULES = "node_modules";

    public JsFrontendAnalyzer(AnalysisSettings settings) {
        super(settings);
    }

    /**
     * The application is analysed from its main file by the type-inference engine, not through the
     * rough graph and entry classes of the other levels.
     */
    @Override
    public GlobalAnalysisResult analyzeGlobal(AnalysisResult response) {
        return analyze(Paths.get(response.projectVersion), response.dependencies, response.vulnerabilities);
    }

    @Override
    public StringSetIndex scanApplication(AnalysisResult ar, String dependencyCP, File dotDir, DotGraphCache dotGraphCache, Map<Path, String> dependencies) {
        throw new UnsupportedOperationException("JS_FRONTEND builds no rough graph");
    }

    @Override
    protected Pair2<GlobalAnalysisResult, Boolean> analyzeEntryClass(AnalysisLibVulnerability libVulnerability, int entryClassCount, float analysisCount, RoughEntry entryClass) {
        throw new UnsupportedOperationException("JS_FRONTEND analyses no entry classes");
    }

    @Override
    public boolean isAcceptedFile(File file) {
        String name = file.getName().toLowerCase();
        return name.equals("package.json") || name.endsWith(".js") || name.endsWith(".jsx")
                || name.endsWith(".ts") || name.endsWith(".tsx") || name.endsWith(".mjs");
    }

    /**
     * Analyses the application at appPath (its folder or its main file) and adds to the global
     * result the vulnerable elements of the dependencies that its calls reach.
     */
    public GlobalAnalysisResult analyze(Path appPath, Collection<DependencyInfo> dependencies,
                                        AnalysisVulnerabilityElements elements) {
        GlobalAnalysisResult globalResult = getGlobalResult();
        // With no vulnerable elements there is nothing to look for, so the result is returned
        // before any parsing.
        if (elements == null || elements.isEmpty()) return globalResult;
        // Absolute and normalized, so that appDir, used in the startsWith test of invocation, has
        // no relative parts.
        Path main = mainFile(appPath.toAbsolutePath().normalize());
        Path appDir = main.getParent();
        LanguageParser parser = LanguageParser.reload(Language2.JavaScript);
        // The deadline is fixed before parsing starts, so parsing time counts against
        // config.timeoutMillis.
        long deadline = System.currentTimeMillis() + config.timeoutMillis;
        AnalyzerBuilder builder = new AnalyzerBuilder(Language2.JavaScript, appDir.toString(), new AnalysisContext3(),
                logger::log, parser, progress -> System.currentTimeMillis() > deadline, file -> true);
        DirectoryNode entry = parser.parse(main.toString());
        // Only the main file is given; the other modules are reached through its calls.
        builder.analyze(Collections.singleton(entry));

        Map<String, String> packagesBySha1 = new HashMap<>();
        // Children are flattened so that transitive dependencies are matched by checksum too.
        for (DependencyInfo dependency : flatten(dependencies)) {
            // the npm resolvers keep the package name as group id, the artifact id is the tarball's name
            String name = dependency.getGroupId() != null ? dependency.getGroupId() : dependency.getArtifactId();
            // Falls back to the additional checksum when sha1 is missing; a later dependency with
            // the same checksum replaces the name.
            packagesBySha1.put(dependency.getSha1() != null ? dependency.getSha1() : dependency.getAdditionalSha1(), name);
        }
        // A snapshot of every file the parser cached, which findFunctions searches for the
        // vulnerable functions.
        Collection<DirectoryNode> files = new ArrayList<>(parser.cache.asMap().values());
        elements.getSha1ToElements().forEach((sha1, libVulnerabilities) -> {
            for (AnalysisLibVulnerability libVulnerability : libVulnerabilities) {
                // Without a matching dependency, the artifact id is used as the package name.
                String packageName = packagesBySha1.getOrDefault(sha1, libVulnerability.getArtifactId());
                for (VulnerableElement element : libVulnerability.getElementsCopy()) {
                    AnalysisVulnerableElement reached = null;
                    // Each reached function adds its own trace; the element is reported once, and
                    // only when at least one function is reached.
                    for (Method2 function : findFunctions(files, packageName, element)) {
                        List<AnalysisCodeInvocation> calls = traceTo(function, entry, appDir);
                        if (calls == null) continue;
                        if (reached == null) reached = new AnalysisVulnerableElement(element.getElement());
                        AnalysisVulnerabilityTrace trace = new AnalysisVulnerabilityTrace(libVulnerability.getVulnerability());
                        calls.forEach(trace::add);
                        reached.getVulnerableTraces().add(trace);
                    }
                    if (reached != null) globalResult.add(sha1, reached);
                }
            }
        });
        return globalResult;
    }

    /** the file the application starts from: the path itself, package.json "main", or index.js */
    static Path mainFile(Path appPath) {
        // A package.json path is treated like its folder, so that its main entry is read.
        if (Files.isRegularFile(appPath) && !appPath.getFileName().toString().equals("package.json")) return appPath;
        Path dir = Files.isDirectory(appPath) ? appPath : appPath.getParent();
        Path packageJson = dir.resolve("package.json");
        String main = "index.js";
        if (Files.isRegularFile(packageJson)) {
            try {
                JsonObject pkg = JsonParser.parseString(new String(Files.readAllBytes(packageJson), StandardCharsets.UTF_8)).getAsJsonObject();
                if (pkg.has("main") && pkg.get("main").isJsonPrimitive()) main = pkg.get("main").getAsString();
            } catch (IOException | RuntimeException e) {
                ViaLogger.getInstance().log("Can't read " + packageJson + ": " + e.getMessage());
            }
        }
        Path file = dir.resolve(main).normalize();
        // A main given without the .js extension, as Node allows, is tried with it.
        if (!Files.isRegularFile(file) && Files.isRegularFile(file.resolveSibling(file.getFileName() + ".js"))) {
            file = file.resolveSibling(file.getFileName() + ".js");
        }
        // A main naming a folder resolves to that folder's index.js.
        if (Files.isDirectory(file)) file = file.resolve("index.js");
        if (!Files.isRegularFile(file)) throw new ViaException("No main file for the application at " + appPath);
        return file;
    }

    /**
     * Depth first; a null children list ends the branch, and a null list overall gives an empty
     * result.
     */
    private static Collection<DependencyInfo> flatten(Collection<DependencyInfo> dependencies) {
        List<DependencyInfo> all = new ArrayList<>();
        if (dependencies == null) return all;
        for (DependencyInfo dependency : dependencies) {
            all.add(dependency);
            if (dependency.getChildren() != null) all.addAll(flatten(dependency.getChildren()));
        }
        return all;
    }

    /** the functions of the parsed files of the package that the element names */
    private static Set<Method2> findFunctions(Collection<DirectoryNode> files, String packageName, VulnerableElement element) {
        String name = element.getElement();
        String file = null;
        // Splits at the last colon: "lib/index.js:merge" gives file "lib/index.js" and name
        // "merge"; a colon at position 0 leaves the whole string as the name.
        int colon = name.lastIndexOf(':');
        if (colon > 0) {
            file = name.substring(0, colon).replace('\\', '/');
            name = name.substring(colon + 1);
        }
        // The slashes keep package "a" from matching folder "ab"; lastIndexOf picks the innermost
        // node_modules, so ".../node_modules/x/node_modules/a/lib/index.js" gives "lib/index.js".
        String packageDir = "/" + NODE_MODULES + "/" + packageName + "/";
        Set<Method2> found = new LinkedHashSet<>();
        for (DirectoryNode directory : files) {
            String path = directory.getPath().replace('\\', '/');
            int at = path.lastIndexOf(packageDir);
            if (at < 0) continue;
            String relative = path.substring(at + packageDir.length());
            // The file matches the whole relative path or its trailing segments, so "index.js"
            // also matches "lib/index.js".
            if (file != null && !relative.equals(file) && !relative.endsWith("/" + file)) continue;
            for (Method2 scope : directory.getDescendants()) {
                // Only function scopes count, matched by simple name; every function of that name
                // in the package is returned.
                if (scope instanceof MethodNode && name.equals(scope.getName())) found.add(scope);
            }
        }
        return found;
    }

    /**
     * The calls from the entry file to the function, the function first and the entry file last;
     * null when no call reaches it.
     */
    private static List<AnalysisCodeInvocation> traceTo(Method2 function, DirectoryNode entry, Path appDir) {
        Map<Method2, Method2> callees = new HashMap<>();
        Map<Method2, CallSite> calls = new HashMap<>();
        // The function is seen from the start, so cycles back to it are ignored.
        Set<Method2> seen = new HashSet<>(Collections.singleton(function));
        LinkedList<Method2> work = new LinkedList<>(Collections.singleton(function));
        // breadth first from the function back through its callers, up to the entry file
        while (!work.isEmpty() && !seen.contains(entry)) {
            Method2 callee = work.poll();
            for (CallSite call : callee.typeEntry().sources) {
                Method2 caller = call.getMethod();
                if (caller == null || !seen.add(caller)) continue;
                // Each caller keeps only the callee it was first reached from, which gives one
                // path per function.
                callees.put(caller, callee);
                calls.put(caller, call);
                work.add(caller);
            }
        }
        // When the function is the entry file itself there is no call to report.
        if (!seen.contains(entry) || entry == function) return null;
        List<AnalysisCodeInvocation> trace = new ArrayList<>();
        // Walks from the entry file down to the function; inserting at the front leaves the
        // function's side first.
        for (Method2 scope = entry; scope != function; scope = callees.get(scope)) {
            trace.add(0, invocation(scope, calls.get(scope), appDir));
        }
        // The function makes no call here, so its own position is used.
        trace.add(0, invocation(function, null, appDir));
        return trace;
    }

    private static AnalysisCodeInvocation invocation(Method2 scope, CallSite call, Path appDir) {
        String path = scope.getPath();
        // Application code lies under appDir and outside every node_modules folder; anything else
        // is reported as EXTENSION.
        boolean inApplication = path != null && Paths.get(path).startsWith(appDir)
                && !path.replace('\\', '/').contains("/" + NODE_MODULES + "/");
        Position2 position = call != null ? call.getPosition() : scope.getPosition();
        return new AnalysisCodeInvocation(inApplication ? InvocationType.APPLICATION : InvocationType.EXTENSION,
                scope.getQualifiedName(), path, position == null ? 0 : position.line);
    }
}
