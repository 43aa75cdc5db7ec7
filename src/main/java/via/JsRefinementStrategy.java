package via;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.InfixExpression;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.ParenthesizedExpression;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.VariableInitializer;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.JavaScript.PackageJson;

/**
 * Refinement of the JavaScript file graph: the call graph of the visited files (the source file and the
 * index files) from the source file's top level, on the scripts ScriptTranspiler parses (lines of the
 * original source). A require() is an edge to the file node of the module; a call of a function of a
 * required module is an edge to that function, or, for a module outside the visited files, to a
 * function node of that file. Files in other languages, or that can't be transpiled, keep their edges.
 */
public final class JsRefinementStrategy extends RefinementStrategy {

    private static final ViaLogger logger = ViaLogger.getInstance();
    /**
     * Extensions without the dot, compared case-sensitively; files with any other extension are
     * returned as unsupported.
     */
    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList("js", "cjs", "mjs", "jsx"));

    @Override
    protected Set<Path> findUnsupportedFiles(Set<Path> visited) {
        return visited.stream().filter(p -> !SUPPORTED.contains(FilenameUtils.getExtension(p.toString())))
                .collect(Collectors.toSet());
    }

    @Override
    public DefaultDirectedGraph<CallGraphNode2, DefaultEdge> buildCallGraph(CallGraphRequest request) {
        Map<Path, Script> scripts = new HashMap<>();
        for (Path file : request.visitedFiles) {
            // Canonical paths make the keys match the paths requiredModule resolves, which
            // moduleFile also makes canonical.
            Script script = Script.parse(canonical(file));
            if (script == null) {
                // One file that fails to parse abandons the whole graph, and null is returned.
                return null;
            }
            scripts.put(script.file, script);
        }
        DefaultDirectedGraph<CallGraphNode2, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
        addCalls(graph, scripts, canonical(request.sourceFile));
        return graph;
    }

    /**
     * Adds the calls the code of the source file makes, at its top level and in its functions (which
     * its importers may call), then those of each function or visited file they reach.
     */
    private static void addCalls(DefaultDirectedGraph<CallGraphNode2, DefaultEdge> graph, Map<Path, Script> scripts, Path source) {
        LinkedList<CallGraphNode2> work = new LinkedList<>();
        Script sourceScript = scripts.get(source);
        work.add(sourceScript.fileNode());
        // The source's named functions are roots as well, since its importers may call them
        // without the top level doing so.
        sourceScript.functions.values().forEach(function -> work.add(sourceScript.functionNode(function)));
        work.forEach(graph::addVertex);
        // A node is queued only on first reach, so each node is processed once and the loop ends.
        Set<CallGraphNode2> reached = new HashSet<>(work);
        while (!work.isEmpty()) {
            CallGraphNode2 caller = work.removeFirst();
            Script script = scripts.get(caller.filePath);
            // Nodes of files outside the parsed set have no script and stay leaves.
            if (script == null) {
                continue;
            }
            // Every call of the file is scanned for each of its nodes, so the cost grows with
            // nodes times calls.
            for (AstNode call : script.calls) {
                // callerOf gives each call exactly one caller, so a function node takes only the
                // calls of its own body, not those of nested named functions.
                if (!caller.equals(script.callerOf(call))) {
                    continue;
                }
                CallGraphNode2 callee = calleeOf(scripts, script, (FunctionCall) call.node);
                if (callee != null) {
                    graph.addVertex(callee);
                    // A second edge between the same pair is not added, so repeated calls give one
                    // edge.
                    graph.addEdge(caller, callee);
                    if (reached.add(callee)) {
                        work.add(callee);
                    }
                }
            }
        }
    }

    /**
     * The file a require() loads, the function a call names, or null when the call can't be resolved.
     */
    static CallGraphNode2 calleeOf(Map<Path, Script> scripts, Script script, FunctionCall functionCall) {
        Path module = script.requiredModule(functionCall);
        if (module != null) {
            return scripts.containsKey(module) ? scripts.get(module).fileNode() : new CallGraphNode2(module, NodeType.File, 0, Integer.MAX_VALUE);
        }
        org.mozilla.javascript.ast.AstNode callTarget = script.targetOf(functionCall);
        if (callTarget instanceof Name) {
            // A bare name resolves only within the same file, to the first function stored under
            // it.
            FunctionNode function = script.functions.get(((Name) callTarget).getIdentifier());
            return function == null ? null : script.functionNode(function);
        }
        if (callTarget instanceof PropertyGet) {
            PropertyGet target = (PropertyGet) callTarget;
            Path calleeModule = script.moduleOf(target.getTarget());
            if (calleeModule != null) {
                Script calleeScript = scripts.get(calleeModule);
                // a module that re-exports another (module.exports = require(...)) has that module's functions
                Set<Path> seen = new HashSet<>();
                // seen stops the walk on a re-export cycle; it ends at the first module that
                // declares the name or re-exports nothing.
                while (calleeScript != null && calleeScript.reexported != null && seen.add(calleeScript.file)
                        && !calleeScript.functions.containsKey(target.getProperty().getIdentifier())) {
                    calleeScript = scripts.get(calleeScript.reexported);
                }
                FunctionNode function = calleeScript == null ? null : calleeScript.functions.get(target.getProperty().getIdentifier());
                // An unresolved member of a known module still gives an edge, to a function node
                // spanning that module's whole file.
                return function == null ? new CallGraphNode2(calleeModule, NodeType.Function, 0, Integer.MAX_VALUE) : calleeScript.functionNode(function);
            }
        }
        return null;
    }

    private static Path canonical(Path path) {
        return new File(PathNormalizer.canonicalPath(path)).toPath();
    }

    /**
     * A parsed file: its functions by the names they are declared or assigned under, the modules its
     * variables hold and its calls.
     */
    static final class Script {
        final Path file;
        final TranspileResult root;
        final Map<String, FunctionNode> functions = new HashMap<>();
        final Map<String, Path> modules = new HashMap<>();
        /** variables holding a member of a module (f = _require.f) */
        final Map<String, PropertyGet> members = new HashMap<>();
        /** the module this one re-exports (module.exports = require(...)) */
        Path reexported;
        final List<AstNode> calls = new ArrayList<>();

        private Script(Path file, TranspileResult root) {
            this.file = file;
            this.root = root;
            // Each node goes into at most one of the cases below, tested in order.
            root.visit(node -> {
                if (node instanceof FunctionNode) {
                    String name = nameOf((FunctionNode) node);
                    if (name != null) {
                        // putIfAbsent keeps the first function visited under a repeated name.
                        functions.putIfAbsent(name, (FunctionNode) node);
                    }
                } else if (node.node instanceof VariableInitializer && ((VariableInitializer) node.node).getTarget() instanceof Name
                        && ((VariableInitializer) node.node).getInitializer() instanceof FunctionCall) {
                    Path module = requiredModule((FunctionCall) ((VariableInitializer) node.node).getInitializer());
                    if (module != null) {
                        modules.put(((Name) ((VariableInitializer) node.node).getTarget()).getIdentifier(), module);
                    }
                } else if (node.node instanceof VariableInitializer && ((VariableInitializer) node.node).getTarget() instanceof Name
                        && ((VariableInitializer) node.node).getInitializer() instanceof PropertyGet
                        && moduleOf(((PropertyGet) ((VariableInitializer) node.node).getInitializer()).getTarget()) != null) {
                    members.put(((Name) ((VariableInitializer) node.node).getTarget()).getIdentifier(), (PropertyGet) ((VariableInitializer) node.node).getInitializer());
                } else if (node.node instanceof Assignment && "module.exports".equals(((Assignment) node.node).getLeft().toSource())
                        && ((Assignment) node.node).getRight() instanceof FunctionCall) {
                    // The last such assignment visited counts; it is null when its require() can't
                    // be resolved.
                    reexported = requiredModule((FunctionCall) ((Assignment) node.node).getRight());
                } else if (node.node instanceof FunctionCall) {
                    calls.add(node);
                }
                return true;
            });
        }

        static Script parse(Path file) {
            String path = file.toString();
            try {
                File source = file.toFile();
                // The transpiled output goes beside the source: "a/b.js" gives
                // "a/b_transpiled.js".
                File moduleFile = new File(path.substring(0, path.lastIndexOf('.')) + "_transpiled.js");
                TranspileResult root = ScriptTranspiler.transpile(source, moduleFile, source.getParentFile());
                // Any failure, or a null result from the transpiler, gives null, and
                // buildCallGraph then returns null.
                return root == null ? null : new Script(file, root);
            } catch (Exception e) {
                logger.log("Can't parse " + file + " for refinement: " + e.getMessage());
                return null;
            }
        }

        /**
         * The declared name first, else the name it is assigned or bound to: o.f = function(){}
         * gives "f", var g = function(){} gives "g", {h: function(){}} gives "h".
         */
        static String nameOf(FunctionNode function) {
            if (function.getName() != null && !function.getName().isEmpty()) {
                return function.getName();
            }
            org.mozilla.javascript.ast.AstNode parent = function.parent == null ? null : function.parent.node;
            if (parent instanceof Assignment && ((Assignment) parent).getLeft() instanceof PropertyGet) {
                return ((PropertyGet) ((Assignment) parent).getLeft()).getProperty().getIdentifier();
            }
            if (parent instanceof VariableInitializer && ((VariableInitializer) parent).getTarget() instanceof Name) {
                return ((Name) ((VariableInitializer) parent).getTarget()).getIdentifier();
            }
            if (parent instanceof ObjectProperty && ((ObjectProperty) parent).getLeft() instanceof Name) {
                return ((Name) ((ObjectProperty) parent).getLeft()).getIdentifier();
            }
            return null;
        }

        CallGraphNode2 fileNode() {
            return new CallGraphNode2(file, NodeType.File, 0, Integer.MAX_VALUE);
        }

        CallGraphNode2 functionNode(FunctionNode function) {
            // Spans the function's own lines, while fileNode spans 0 to Integer.MAX_VALUE.
            return new CallGraphNode2(file, NodeType.Function, function.getLineno(), function.getEndLine());
        }

        /**
         * The named function the call is made in, or the file for its top level.
         */
        CallGraphNode2 callerOf(AstNode call) {
            for (AstNode node = call.parent; node != null; node = node.parent) {
                // Anonymous functions and the wrapper are passed over, so their calls belong to
                // the nearest enclosing named function or to the file.
                if (node instanceof FunctionNode && !isModuleWrapper((FunctionNode) node) && nameOf((FunctionNode) node) != null) {
                    return functionNode((FunctionNode) node);
                }
            }
            return fileNode();
        }

        /**
         * The function ModuleLoader wraps the module's code in: the outermost one.
         */
        private static boolean isModuleWrapper(FunctionNode function) {
            for (AstNode node = function.parent; node != null; node = node.parent) {
                if (node instanceof FunctionNode) {
                    return false;
                }
            }
            return true;
        }

        /**
         * What a call calls: m.f of Babel's (0, m.f), the member a variable holds (f = m.f), or its target.
         */
        org.mozilla.javascript.ast.AstNode targetOf(FunctionCall call) {
            org.mozilla.javascript.ast.AstNode target = call.getTarget();
            // Babel emits (0, m.f)(...) to call without a this binding; the right operand of the
            // comma is the real target.
            if (target instanceof ParenthesizedExpression && ((ParenthesizedExpression) target).getExpression().getType() == Token.COMMA) {
                target = ((InfixExpression) ((ParenthesizedExpression) target).getExpression()).getRight();
            }
            // Only one level of aliasing is followed.
            return target instanceof Name && members.containsKey(((Name) target).getIdentifier()) ? members.get(((Name) target).getIdentifier()) : target;
        }

        /**
         * The module a variable holds, or that a require('...') loads.
         */
        Path moduleOf(org.mozilla.javascript.ast.AstNode expression) {
            return expression instanceof Name ? modules.get(((Name) expression).getIdentifier())
                    : expression instanceof FunctionCall ? requiredModule((FunctionCall) expression) : null;
        }

        /**
         * The file a require('...') call loads, resolved as Node does for relative paths and packages.
         */
        Path requiredModule(FunctionCall call) {
            // Only require with exactly one string literal argument resolves; a variable, a
            // template or extra arguments give null.
            if (!(call.getTarget() instanceof Name) || !"require".equals(((Name) call.getTarget()).getIdentifier())
                    || call.getArguments().size() != 1
                    || !(call.getArguments().get(0) instanceof org.mozilla.javascript.ast.StringLiteral)) {
                return null;
            }
            String spec = ((org.mozilla.javascript.ast.StringLiteral) call.getArguments().get(0)).getValue();
            File dir = file.getParent().toFile();
            if (spec.startsWith(".") || spec.startsWith("/")) {
                // A spec starting with '/' is absolute; one starting with '.' resolves against
                // this file's folder.
                return moduleFile(spec.startsWith("/") ? new File(spec) : new File(dir, spec));
            }
            // As in Node, node_modules folders are searched from this file's folder up to the
            // root, and the nearest one wins.
            for (File d = dir; d != null; d = d.getParentFile()) {
                File packageDir = new File(new File(d, "node_modules"), spec);
                if (packageDir.isDirectory()) {
                    PackageJson packageJson = NodePackages.readPackageJson(packageDir);
                    // Without a readable package.json, the default main of PackageJson is used.
                    return moduleFile(new File(packageDir, packageJson == null ? PackageJson.DEFAULT_MAIN : packageJson.getMain()));
                }
                // A spec that is not a package folder, such as "pkg/lib/util", is tried as a file
                // when its parent folder exists.
                if (packageDir.getParentFile().isDirectory() && moduleFile(packageDir) != null) {
                    return moduleFile(packageDir);
                }
            }
            // A spec found in no node_modules folder gives null, and the call is not treated as a
            // require().
            return null;
        }

        private static Path moduleFile(File file) {
            // Candidates in order: the path as given, the path with each extension, then its
            // index.js; the first existing file wins.
            List<File> candidates = new ArrayList<>(Collections.singletonList(file));
            // beside .js, the extensions bundlers and TypeScript resolve (widget.jsx, widget.ts)
            Arrays.stream(ModuleExtensions.extensions).forEach(extension -> candidates.add(new File(file.getPath() + "." + extension)));
            candidates.add(new File(file, "index.js"));
            for (File candidate : candidates) {
                // isFile skips folders, so a folder named like the module falls through to its
                // index.js.
                if (candidate.isFile()) {
                    return canonical(candidate.toPath());
                }
            }
            return null;
        }
    }
}
