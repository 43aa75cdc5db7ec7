/*
 * Passes the module name and line of each require call to the consumer given at construction, but
 * only when the call has exactly one string-literal argument, so require(name) or require('a', b)
 * are never reported.
 */
package via;

import java.util.function.BiConsumer;

import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.StringLiteral;

/**
 * Reports each require('...') of a script with its line.
 */
public final class ReferenceVisitor implements AstVisitor {
    private final BiConsumer<String, Integer> consumer;

    public ReferenceVisitor(BiConsumer<String, Integer> consumer) {
        this.consumer = consumer;
    }

    @Override
    public boolean visit(AstNode node) {
        if (node.node instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) node.node;
            if (call.getTarget() instanceof Name && "require".equals(((Name) call.getTarget()).getIdentifier())
                    && call.getArguments().size() == 1 && call.getArguments().get(0) instanceof StringLiteral) {
                consumer.accept(((StringLiteral) call.getArguments().get(0)).getValue(), node.getLineno());
            }
        }
        // Returns true for every node, matched or not, so a match never stops the walk.
        return true;
    }
}
