package via;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.VariableInitializer;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.JavaScript.PackageJson;

/**
 * Refinement of the JavaScript file graph: the call graph of the visited files (the source file and the
 * index files) from the source file's top level, with Rhino's parser. A require() is an edge to the file
 * node of the module; a call of a function of a required module is an edge to that function, or, for a
 * module outside the visited files, to a function node of that file. Files in other languages, or that
 * Rhino can't parse (ES modules), keep their edges.
 */
public final class JsRefinementStrategy extends RefinementStrategy {

    private static final ViaLogger logger = ViaLogger.getInstance();
    private static final Set<String> SUPPORTED = new HashSet<>(java.util.Arrays.asList("js", "cjs"));

    @Override
    protected Set<Path> findUnsupportedFiles(Set<Path> visited) {
        return visited.stream().filter(p -> !SUPPORTED.contains(org.apache.commons.io.FilenameUtils.getExtension(p.toString())))
                .collect(Collectors.toSet());
    }

    @Override
    public DefaultDirectedGraph<CallGraphNode2, DefaultEdge> buildCallGraph(CallGraphRequest request) {
        DefaultDirectedGraph<CallGraphNode2, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
        Map<Path, AstRoot> roots = new HashMap<>();
        for (Path file : request.visitedFiles) {
            AstRoot root = parse(file);
            if (root == null) {
                return null;
            }
            roots.put(canonical(file), root);
        }
        Path source = canonical(request.sourceFile);
        addCalls(graph, roots, source, new HashSet<>());
        return graph;
    }

    /**
     * Adds the calls made by a file's code, following the visited files it loads.
     */
    private void addCalls(DefaultDirectedGraph<CallGraphNode2, DefaultEdge> graph, Map<Path, AstRoot> roots, Path file, Set<Path> done) {
        if (!done.add(file)) {
            return;
        }
        AstRoot root = roots.get(file);
        CallGraphNode2 fileNode = fileNode(file, root);
        graph.addVertex(fileNode);
        Map<String, Path> modules = new HashMap<>();
        Map<String, FunctionNode> functions = new HashMap<>();
        root.visit(node -> {
            if (node instanceof FunctionNode && ((FunctionNode) node).getFunctionName() != null) {
                functions.put(((FunctionNode) node).getName(), (FunctionNode) node);
            }
            if (node instanceof Assignment && ((Assignment) node).getRight() instanceof FunctionNode
                    && ((Assignment) node).getLeft() instanceof PropertyGet) {
                functions.put(((PropertyGet) ((Assignment) node).getLeft()).getProperty().getIdentifier(), (FunctionNode) ((Assignment) node).getRight());
            }
            if (node instanceof VariableInitializer && ((VariableInitializer) node).getTarget() instanceof Name) {
                Path module = requiredModule(file, ((VariableInitializer) node).getInitializer());
                if (module != null) {
                    modules.put(((Name) ((VariableInitializer) node).getTarget()).getIdentifier(), module);
                }
            }
            return true;
        });
        root.visit(node -> {
            if (!(node instanceof FunctionCall)) {
                return true;
            }
            FunctionCall call = (FunctionCall) node;
            FunctionNode enclosing = call.getEnclosingFunction();
            CallGraphNode2 caller = enclosing == null ? fileNode : functionNode(file, enclosing);
            graph.addVertex(caller);
            Path module = requiredModule(file, call);
            if (module != null) {
                CallGraphNode2 loaded = roots.containsKey(module) ? fileNode(module, roots.get(module))
                        : new CallGraphNode2(module, NodeType.File, 0, Integer.MAX_VALUE);
                graph.addVertex(loaded);
                graph.addEdge(caller, loaded);
                if (roots.containsKey(module)) {
                    addCalls(graph, roots, module, done);
                }
            } else if (call.getTarget() instanceof Name && functions.containsKey(((Name) call.getTarget()).getIdentifier())) {
                CallGraphNode2 callee = functionNode(file, functions.get(((Name) call.getTarget()).getIdentifier()));
                graph.addVertex(callee);
                graph.addEdge(caller, callee);
            } else if (call.getTarget() instanceof PropertyGet && ((PropertyGet) call.getTarget()).getTarget() instanceof Name) {
                PropertyGet target = (PropertyGet) call.getTarget();
                Path callee = modules.get(((Name) target.getTarget()).getIdentifier());
                if (callee != null) {
                    graph.addVertex(caller);
                    graph.addEdge(caller, exportedFunction(graph, roots, callee, target.getProperty().getIdentifier()));
                }
            }
            return true;
        });
    }

    /**
     * The node of a function a module exports under the name, or a function node of the module's file
     * when the module is not one of the visited files or the name is not found in it.
     */
    private static CallGraphNode2 exportedFunction(DefaultDirectedGraph<CallGraphNode2, DefaultEdge> graph, Map<Path, AstRoot> roots, Path module, String name) {
        CallGraphNode2[] found = {new CallGraphNode2(module, NodeType.Function, 0, Integer.MAX_VALUE)};
        AstRoot root = roots.get(module);
        if (root != null) {
            root.visit(node -> {
                if (node instanceof FunctionNode && name.equals(((FunctionNode) node).getName())
                        || node instanceof Assignment && ((Assignment) node).getRight() instanceof FunctionNode
                        && ((Assignment) node).getLeft() instanceof PropertyGet
                        && name.equals(((PropertyGet) ((Assignment) node).getLeft()).getProperty().getIdentifier())) {
                    FunctionNode function = node instanceof FunctionNode ? (FunctionNode) node : (FunctionNode) ((Assignment) node).getRight();
                    found[0] = functionNode(module, function);
                }
                return true;
            });
        }
        graph.addVertex(found[0]);
        return found[0];
    }

    private static CallGraphNode2 fileNode(Path file, AstRoot root) {
        return new CallGraphNode2(file, NodeType.File, 1, root.getEndLineno() <= 0 ? Integer.MAX_VALUE : root.getEndLineno());
    }

    private static CallGraphNode2 functionNode(Path file, FunctionNode function) {
        return new CallGraphNode2(file, NodeType.Function, function.getLineno(), function.getEndLineno());
    }

    /**
     * The file a require('...') call loads, resolved as Node does for relative paths and packages.
     */
    private static Path requiredModule(Path file, org.mozilla.javascript.ast.AstNode node) {
        if (!(node instanceof FunctionCall) || !(((FunctionCall) node).getTarget() instanceof Name)
                || !"require".equals(((Name) ((FunctionCall) node).getTarget()).getIdentifier())
                || ((FunctionCall) node).getArguments().size() != 1
                || !(((FunctionCall) node).getArguments().get(0) instanceof StringLiteral)) {
            return null;
        }
        String spec = ((StringLiteral) ((FunctionCall) node).getArguments().get(0)).getValue();
        File dir = file.getParent().toFile();
        if (spec.startsWith(".") || spec.startsWith("/")) {
            return moduleFile(new File(spec.startsWith("/") ? null : dir, spec));
        }
        for (File d = dir; d != null; d = d.getParentFile()) {
            File packageDir = new File(new File(d, "node_modules"), spec);
            if (packageDir.isDirectory()) {
                PackageJson packageJson = NodePackages.readPackageJson(packageDir);
                return moduleFile(new File(packageDir, packageJson == null ? PackageJson.DEFAULT_MAIN : packageJson.getMain()));
            }
            if (packageDir.getParentFile().isDirectory() && moduleFile(packageDir) != null) {
                return moduleFile(packageDir);
            }
        }
        return null;
    }

    private static Path moduleFile(File file) {
        for (File candidate : new File[]{file, new File(file.getPath() + ".js"), new File(file, "index.js")}) {
            if (candidate.isFile()) {
                return canonical(candidate.toPath());
            }
        }
        return null;
    }

    private static AstRoot parse(Path file) {
        try {
            CompilerEnvirons environment = new CompilerEnvirons();
            environment.setLanguageVersion(Context.VERSION_ES6);
            String code = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            if (code.startsWith("#!")) {
                code = "//" + code;
            }
            return new Parser(environment).parse(code, file.toString(), 1);
        } catch (IOException | RhinoException e) {
            logger.log("Can't parse " + file + " for refinement: " + e.getMessage());
            return null;
        }
    }

    private static Path canonical(Path path) {
        return new File(PathNormalizer.canonicalPath(path)).toPath();
    }
}
