/*
 * Pairs a type with its exit and collects the invocations that call it, so the calls of a type can
 * be found from its entry.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * The entry of a type, which knows the invocations that call it.
 */
public final class ARTypeEntry {
    private final ARType type;
    private final ARTypeExit exit;
    private final List<ARInvocation> callers = new ArrayList<>();

    public ARTypeEntry(ARType type, ARTypeExit exit) {
        this.type = type;
        this.exit = exit;
    }

    public ARType getType() {
        return type;
    }

    public ARTypeExit getExit() {
        return exit;
    }

    /**
     * Duplicates are dropped by equals using a linear scan, and first-registration order is kept;
     * getCallers hands out this live list.
     */
    public void addCaller(ARInvocation invocation) {
        if (!callers.contains(invocation)) {
            callers.add(invocation);
        }
    }

    public List<ARInvocation> getCallers() {
        return callers;
    }

    @Override
    public String toString() {
        return "ARTypeEntry{type=" + type.getName() + '}';
    }
}
