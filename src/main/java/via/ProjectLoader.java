package via;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.PropertyGet;

import lorlerix.analysis.utils.ViaLogger;

/**
 * Loads the scripts of a Node.js application as Node runs them, from its main scripts through the
 * modules they require, and builds their call graph: the top level of each script and its functions,
 * with an edge for each call that names a function of the script or of a module it required, and for
 * each require() to the top level of the module. Scripts are parsed by ScriptTranspiler, so lines are
 * those of the original sources.
 */
public final class ProjectLoader {
    /**
     * Static, so it is shared by every loader; when it is null, no script listing is written.
     */
    private static File outputDirectory;

    private final File appDir;
    private final Set<File> mains;
    private final Set<Path> sources;
    /**
     * Holds only scripts that parsed, keyed by canonical path; a file that failed is absent.
     */
    private final Map<Path, JsRefinementStrategy.Script> scripts = new HashMap<>();
    /**
     * One node object per key, so the work list and the graph always refer to the same instance.
     */
    private final Map<CallGraphNode2, JsCallGraphNode> nodes = new HashMap<>();
    private final Map<Path, SourceNode> sourceNodes = new HashMap<>();

    private ProjectLoader(File appDir, Set<File> mains, Set<File> sources) {
        this.appDir = appDir;
        this.mains = mains;
        // Sources are made canonical so that contains() matches the canonical module paths used
        // below.
        this.sources = sources.stream().map(ProjectLoader::canonical).collect(Collectors.toSet());
    }

    /**
     * Where each build lists the scripts it loaded.
     */
    public static void setOutputDirectory(File directory) {
        outputDirectory = directory;
    }

    /**
     * @param appDir  the application folder
     * @param mains   the scripts the application starts from (a package folder: its main script)
     * @param sources the scripts to load even when a build loads no required module
     */
    public static ProjectLoader load(File appDir, Set<File> mains, Set<File> sources) {
        return new ProjectLoader(appDir, mains, sources);
    }

    /**
     * The main scripts.
     */
    public Set<File> entryPoints() {
        Set<File> entries = new LinkedHashSet<>();
        for (File main : mains) {
            // A folder main is resolved to its main script; if none is found, that main is dropped
            // without an error.
            File script = main.isDirectory() ? MainScriptResolver.resolve(main) : main;
            if (script != null) {
                entries.add(script);
            }
        }
        return entries;
    }

    /**
     * The call graph from the entries: their top level and functions (which their importers may call)
     * and what these reach.
     *
     * @param listener     told the number of scripts loaded, or null
     * @param loadRequired whether modules outside the sources are loaded when required; if not, a call
     *                     into one ends at a node of its file
     */
    public CallGraph buildCallGraph(Set<File> entries, ProgressListener listener, boolean loadRequired) throws CallGraphException {
        JsCallGraph callGraph = new JsCallGraph();
        LinkedList<JsCallGraphNode> work = new LinkedList<>();
        for (File entry : entries) {
            // With no requiring script, a parse failure is recorded under the entry's own path.
            JsRefinementStrategy.Script script = load(canonical(entry), null);
            if (script == null) {
                throw new CallGraphException("Can't parse the main script " + entry);
            }
            work.add(nodeOf(script.fileNode()));
            // Every function of an entry becomes an entry too, because an importer may call any of
            // them.
            script.functions.values().forEach(function -> work.add(nodeOf(script.functionNode(function))));
        }
        work.forEach(callGraph::addEntry);
        while (!work.isEmpty()) {
            JsCallGraphNode caller = work.removeFirst();
            // A node whose file failed to parse has no script, so it has no outgoing calls.
            JsRefinementStrategy.Script script = scripts.get(caller.key.filePath);
            if (script == null) {
                continue;
            }
            for (AstNode call : script.calls) {
                // Only calls made directly by this caller's body are handled here; calls in nested
                // functions belong to their own nodes.
                if (!caller.key.equals(script.callerOf(call))) {
                    continue;
                }
                FunctionCall functionCall = (FunctionCall) call.node;
                // a module that re-exports another loads that one too
                Set<Path> reexports = new LinkedHashSet<>();
                // Follows the re-export chain: if a requires b and b re-exports c, then b and c
                // are both loaded. The set stops cycles, and without loadRequired the chain ends
                // at the first module outside the sources.
                for (Path module = moduleOf(script, functionCall); module != null && (loadRequired || sources.contains(module)) && reexports.add(module);
                     module = scripts.containsKey(module) ? scripts.get(module).reexported : null) {
                    load(module, script.file);
                }
                // The callee is resolved after loading, so the required module's script is already
                // in scripts.
                CallGraphNode2 callee = JsRefinementStrategy.calleeOf(scripts, script, functionCall);
                // The callee is queued only when addCall returns true.
                if (callee != null && callGraph.addCall(caller, nodeOf(callee), call.getLineno())) {
                    work.add(nodeOf(callee));
                }
            }
            if (listener != null) {
                // The script count is widened to a double as the progress value.
                listener.update(scripts.size(), callGraph.getVertexCount());
            }
        }
        // Written once, after the whole graph is built.
        writeScripts(entries);
        return callGraph;
    }

    /**
     * The module a call requires, or whose function it calls through the variable holding it.
     */
    private static Path moduleOf(JsRefinementStrategy.Script script, FunctionCall call) {
        // A require(...) call itself comes first; otherwise, for x.f(), the module held by x is
        // used.
        Path module = script.requiredModule(call);
        if (module == null && script.targetOf(call) instanceof PropertyGet) {
            module = script.moduleOf(((PropertyGet) script.targetOf(call)).getTarget());
        }
        return module;
    }

    /**
     * The parsed script; null, with a warning for the script that required it, when it can't be parsed.
     */
    private JsRefinementStrategy.Script load(Path file, Path requiredBy) {
        JsRefinementStrategy.Script script = scripts.get(file);
        if (script != null) {
            return script;
        }
        // A script parsed by an earlier build, in any thread, is reused instead of being parsed
        // again.
        script = ResolverCache.entries.get(file);
        if (script == null) {
            script = JsRefinementStrategy.Script.parse(file);
        }
        if (script == null) {
            // Warnings are grouped by thread name, then by the canonical path of the requiring
            // script, and collect the files that failed.
            CallGraphWarnings.warningsByThread.computeIfAbsent(Thread.currentThread().getName(), t -> new ConcurrentHashMap<>())
                    .computeIfAbsent(PathNormalizer.canonicalPath(requiredBy == null ? file : requiredBy), f -> ConcurrentHashMap.newKeySet())
                    .add(file.toFile());
            // A failure is not cached, so a later require of the same file tries to parse it
            // again.
            return null;
        }
        ResolverCache.entries.put(file, script);
        scripts.put(file, script);
        return script;
    }

    private JsCallGraphNode nodeOf(CallGraphNode2 key) {
        return nodes.computeIfAbsent(key, k -> {
            JsRefinementStrategy.Script script = scripts.get(k.filePath);
            // All nodes of one file share a single SourceNode; for a file that failed to parse, it
            // is built from the path.
            SourceNode source = sourceNodes.computeIfAbsent(k.filePath, p -> new SourceNode(script == null ? p.toFile() : script.root));
            // For example "lib/a.js" for a top level, and "lib/a.js:handler" for a function.
            String name = relativeName(k.filePath);
            if (k.type == NodeType.Function) {
                name += ":" + functionName(script, k);
            }
            // The lines of the calls made directly by this node; empty when the file has no
            // script.
            List<Integer> callLines = script == null ? Collections.emptyList() : script.calls.stream()
                    .filter(call -> k.equals(script.callerOf(call))).map(AstNode::getLineno).collect(Collectors.toList());
            try {
                return new JsCallGraphNode(k, name, source, new SourceLocation(k.filePath.toUri().toURL(), k.startLine, k.endLine), callLines);
            } catch (MalformedURLException e) {
                // The checked URL exception is rethrown unchecked so it can leave the lambda.
                throw new IllegalArgumentException(e);
            }
        });
    }

    /**
     * The name the function is declared or assigned under; for an anonymous one, its line.
     */
    private static String functionName(JsRefinementStrategy.Script script, CallGraphNode2 key) {
        if (script != null) {
            for (FunctionNode function : script.functions.values()) {
                if (script.functionNode(function).equals(key)) {
                    return JsRefinementStrategy.Script.nameOf(function);
                }
            }
        }
        return key.startLine == 0 ? "?" : "<anonymous>@" + key.startLine;
    }

    private String relativeName(Path file) {
        // AppRoot.path wins when it is a folder. The base is canonical so startsWith compares like
        // with like: with base /app, /app/lib/a.js gives lib/a.js, and files outside the base keep
        // their full path.
        Path base = canonical(AppRoot.path != null && AppRoot.path.isDirectory() ? AppRoot.path : appDir);
        return file.startsWith(base) ? base.relativize(file).toString() : file.toString();
    }

    private void writeScripts(Set<File> entries) {
        if (outputDirectory == null) {
            return;
        }
        // The file name comes from the first entry in iteration order, for example
        // call_graph_scripts_index.js.txt; it is "none" when there are no entries.
        String main = entries.isEmpty() ? "none" : entries.iterator().next().getName();
        try {
            TextFileWriter.write(EntriesWriter.formatFileSet(scripts.keySet().stream().map(Path::toFile).collect(Collectors.toSet())),
                    outputDirectory.toPath().resolve("call_graph_scripts_" + main + ".txt"));
        } catch (IOException e) {
            // A failed write is only logged, and the call graph is still returned.
            ViaLogger.getInstance().log("Can't list the scripts of the call graph: " + e.getMessage());
        }
    }

    private static Path canonical(File file) {
        // Throws an unchecked exception when the canonical path can't be found.
        return Paths.get(PathNormalizer.canonicalPath(file));
    }

    private static Path canonical(Path file) {
        return canonical(file.toFile());
    }
}
