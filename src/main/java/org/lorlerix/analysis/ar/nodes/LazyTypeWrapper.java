/*
 * Wraps a type with a readiness flag that starts false and can only be switched on. The nested
 * cache hands out one wrapper per equal pair of type and invocation, so a flag set through one
 * lookup is seen by every later lookup of the same pair.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Stands for a type reached through an invocation until the analysis accepts it.
 */
public class LazyTypeWrapper extends ARTypeWrapper implements LazyType {
    /**
     * False until setReady is called; nothing here turns it back off.
     */
    private boolean ready;

    public LazyTypeWrapper(ARType wrapped) {
        super(wrapped);
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    public void setReady() {
        ready = true;
    }

    /**
     * One wrapper per type and invocation, so readiness is kept between the solver's passes.
     */
    public static final class LazyTypeWrapperCache {
        private final Map<Key, LazyTypeWrapper> wrappers = new HashMap<>();

        public LazyTypeWrapper getOrCreate(ARType type, ARInvocation invocation) {
            // computeIfAbsent builds a wrapper only on the first request for an equal key, so two
            // calls with the same type and invocation return the same object.
            return wrappers.computeIfAbsent(new Key(type, invocation), k -> new LazyTypeWrapper(type));
        }

        private static final class Key {
            private final ARType type;
            private final ARInvocation invocation;

            Key(ARType type, ARInvocation invocation) {
                this.type = type;
                this.invocation = invocation;
            }

            @Override
            public boolean equals(Object o) {
                // The invocation may be null on both sides and still match, through
                // Objects.equals.
                return o instanceof Key && ((Key) o).type.equals(type) && Objects.equals(((Key) o).invocation, invocation);
            }

            @Override
            public int hashCode() {
                return Objects.hash(type, invocation);
            }
        }
    }
}
