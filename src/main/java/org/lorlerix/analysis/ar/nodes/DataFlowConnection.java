/*
 * One edge from an output port to an input port, carrying a set of types.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.HashSet;
import java.util.Set;

/**
 * Carries the types a provider's output holds to a consumer's input.
 */
public final class DataFlowConnection {
    private final OutDataPort source;
    private final InDataPort target;
    private Set<ARType> data = new HashSet<>();

    public DataFlowConnection(OutDataPort source, InDataPort target) {
        this.source = source;
        this.target = target;
        // Registers itself on both ends; if the target was already connected, its earlier
        // connection is replaced.
        source.getConnections().add(this);
        target.setConnection(this);
    }

    public Set<ARType> getData() {
        return data;
    }

    public void setData(Set<ARType> data) {
        this.data = data;
    }

    public void clearData() {
        // Assigns a new set rather than calling clear(), so sets handed out earlier keep their
        // contents.
        data = new HashSet<>();
    }
}
