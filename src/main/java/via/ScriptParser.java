/*
 * Parses JavaScript source with Rhino and builds a copy of the tree in the engine's own node
 * types. parse first sets up the shared options: it switches to ES6 when extended syntax is on,
 * and it ties error recovery and IDE mode to errorRecovery. It then runs Rhino's Parser with a
 * reporter that hands messages to the given ParserErrorReporter. Last, it walks Rhino's tree once,
 * wrapping each node under the wrapper of its parent, and returns the TranspileResult that roots
 * the copy.
 */
package via;

import java.util.IdentityHashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstRoot;

/**
 * Parses a script with Rhino into the engine's nodes.
 */
public final class ScriptParser {
    private final ParserOptions options;
    private final ParserErrorReporter reporter;

    public ScriptParser(ParserOptions options, ParserErrorReporter reporter) {
        this.options = options;
        this.reporter = reporter;
    }

    public TranspileResult parse(String source, String sourceName, int line) {
        // The options object is changed in place and never reset, so these settings stay for any
        // later parse that shares it.
        if (options.extendedSyntax) {
            options.setLanguageVersion(Context.VERSION_ES6);
        }
        options.setRecoverFromErrors(options.errorRecovery);
        options.setIdeMode(options.errorRecovery);
        AstRoot root = new Parser(options, new ErrorReporter() {
            @Override
            public void warning(String message, String name, int l, String lineSource, int lineOffset) {
                reporter.warning(message, name, l, lineSource, lineOffset);
            }

            @Override
            public void error(String message, String name, int l, String lineSource, int lineOffset) {
                // The reporter decides: a null result lets parsing go on, while a ParserError it
                // returns is thrown and ends the parse.
                ParserError error = reporter.error(message, name, l, lineSource, lineOffset);
                if (error != null) {
                    throw error;
                }
            }

            @Override
            public EvaluatorException runtimeError(String message, String name, int l, String lineSource, int lineOffset) {
                // This builds the exception but does not throw it; Rhino throws it where it needs
                // to.
                return new EvaluatorException(message, name, l, lineSource, lineOffset);
            }
        }).parse(source, sourceName, line);
        TranspileResult result = new TranspileResult(root);
        // The map is keyed by identity, so each Rhino node finds its own wrapper whatever equality
        // Rhino defines.
        Map<org.mozilla.javascript.ast.AstNode, AstNode> nodes = new IdentityHashMap<>();
        nodes.put(root, result);
        // Rhino visits a node before its children, so a parent's wrapper exists by the time its
        // children look it up. A parent that is not recorded falls back to the root result.
        root.visit(node -> {
            if (node != root) {
                AstNode parent = nodes.getOrDefault(node.getParent(), result);
                // FunctionNode is tested before ScriptNode because Rhino's FunctionNode extends
                // ScriptNode. In the other order, functions would be wrapped as plain script
                // nodes.
                AstNode converted = node instanceof org.mozilla.javascript.ast.FunctionNode
                        ? new FunctionNode((org.mozilla.javascript.ast.FunctionNode) node, parent)
                        : node instanceof org.mozilla.javascript.ast.ScriptNode
                        ? new ScriptNode((org.mozilla.javascript.ast.ScriptNode) node, parent)
                        : new AstNode(node, parent);
                nodes.put(node, converted);
            }
            // Returning true makes Rhino descend into the node's children as well.
            return true;
        });
        return result;
    }
}
