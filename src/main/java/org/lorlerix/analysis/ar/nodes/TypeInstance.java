package org.lorlerix.analysis.ar.nodes;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * An instance of a type created at an invocation; instances of one type made at one invocation are
 * equal.
 */
public class TypeInstance extends ARTypeWrapper {
    private final ARInvocation invocation;

    public TypeInstance(ARType type, ARInvocation invocation) {
        super(type);
        this.invocation = invocation;
    }

    public ARInvocation getInvocation() {
        return invocation;
    }

    /**
     * The types that the instances in the set were created from.
     */
    public static Set<ARType> getInstancesClasses(Set<ARType> types) {
        // Types that are not instances are dropped and equal results merge: {instance of A at i1,
        // instance of A at i2, B} gives {A}. Empty input gives an empty set.
        return types.stream()
                .filter(t -> t instanceof TypeInstance)
                .map(t -> ((TypeInstance) t).getWrapped())
                .collect(Collectors.toSet());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TypeInstance)) {
            return false;
        }
        TypeInstance that = (TypeInstance) o;
        // Two instances of one type made at one invocation are equal and merge in sets and map
        // keys; a null invocation equals only another null.
        return getWrapped().equals(that.getWrapped()) && Objects.equals(invocation, that.invocation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getWrapped(), invocation);
    }
}
