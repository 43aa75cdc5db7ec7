/*
 * Node for a call: the target expression plus positional arguments, which getChildren exposes
 * together for tree walks.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A call of the target expression with positional arguments.
 */
public class MethodInvocation extends ARInvocation {
    protected AbstractRepresentationNode target;
    protected List<AbstractRepresentationNode> arguments = new ArrayList<>();

    public MethodInvocation() {
    }

    public MethodInvocation(AbstractRepresentationNode target, List<AbstractRepresentationNode> arguments) {
        this.target = target;
        // Keeps the caller's list itself, not a copy, so later changes to that list change the
        // arguments.
        this.arguments = arguments;
    }

    public AbstractRepresentationNode getTarget() {
        return target;
    }

    public List<AbstractRepresentationNode> getArguments() {
        return arguments;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // A new list on every call, target first and then the arguments in order; for target t and
        // arguments a, b it is [t, a, b].
        List<AbstractRepresentationNode> children = new ArrayList<>();
        children.add(target);
        children.addAll(arguments);
        return children;
    }
}
