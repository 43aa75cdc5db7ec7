package lorlerix.analysis.call.graph.ast.reachability;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import via.FunctionNode;
import via.AstNode;
import via.TranspileResult;

/**
 * Finds the functions of a parsed script by name: for Type.LINE, the functions (and the script) whose
 * lines hold the line the name gives. Subclasses parse the script and collect its names.
 */
public class NameGetter {
    protected TranspileResult transpiledFile;
    protected String name;
    protected Type type;
    protected Set<Element> names;

    protected NameGetter() {
    }

    /**
     * The script and each function of transpiledFile, named by the source's path relative to basePath,
     * on the lines of the original source.
     */
    protected Set<Element> collectNames(String sourcePath, String basePath) {
        // For example, base /app and source /app/lib/index.js give lib/index.js. Both paths must
        // be absolute or both relative, or relativize throws.
        String scriptName = new File(basePath).toPath().relativize(new File(sourcePath).toPath()).toString();
        Set<Element> elements = new HashSet<>();
        // The script spans every line, so find returns it for any line of 0 or more.
        elements.add(new Element(scriptName, 0, Integer.MAX_VALUE));
        transpiledFile.visit(node -> {
            if (node instanceof FunctionNode && !isModuleWrapper((FunctionNode) node)) {
                FunctionNode function = (FunctionNode) node;
                // An anonymous function gets no suffix and shares the script's name; only its
                // lines tell it apart.
                String functionName = function.getName() == null || function.getName().isEmpty() ? "" : ":" + function.getName();
                elements.add(new Element(scriptName + functionName, function.getLineno(), function.getEndLine()));
            }
            return true;
        });
        return elements;
    }

    /**
     * The function ModuleLoader wraps the module's code in: the outermost one.
     */
    private static boolean isModuleWrapper(FunctionNode function) {
        // Any enclosing function means this is a nested function, not the outermost wrapper.
        for (AstNode node = function.parent; node != null; node = node.parent) {
            if (node instanceof FunctionNode) {
                return false;
            }
        }
        return true;
    }

    public Set<Element> find() {
        // name must be a decimal integer, or this throws NumberFormatException. Both bounds are
        // inclusive.
        int line = Integer.parseInt(name);
        return names.stream().filter(e -> e.startLine <= line && line <= e.endLine).collect(Collectors.toSet());
    }
}
