/*
 * A type built from a member expression, named after that member and added to a shared static set
 * when constructed. The set is thread-safe and is emptied only by clearRefTypes.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A reference to the member a member expression names, evaluated again when assigned through.
 */
public class RefType extends ARType {
    /**
     * Grows with each constructed RefType until clearRefTypes is called.
     */
    private static final Set<RefType> refTypes = ConcurrentHashMap.newKeySet();

    private final MemberExpression originalMemberExpression;

    public RefType(MemberExpression originalMemberExpression) {
        this.originalMemberExpression = originalMemberExpression;
        this.name = originalMemberExpression.getMember();
        refTypes.add(this);
    }

    public MemberExpression getOriginalMemberExpression() {
        return originalMemberExpression;
    }

    public static void clearRefTypes() {
        refTypes.clear();
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        // The cast makes the visitor's AbstractRepresentationNode overload run rather than any
        // overload for a narrower type.
        return visitor.visit((AbstractRepresentationNode) this, arg);
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return Collections.emptyList();
    }
}
