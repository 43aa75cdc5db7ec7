package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;

import com.google.gson.annotations.SerializedName;

/**
 * Unpacks the items of a collection, as in a starred argument or a for loop.
 */
public class UnpackArgument extends AbstractRepresentationNode {
    /**
     * Read from and written to the JSON field "exp".
     */
    @SerializedName("exp")
    protected AbstractRepresentationNode expression;

    public AbstractRepresentationNode getExpression() {
        return expression;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return Collections.singletonList(expression);
    }
}
