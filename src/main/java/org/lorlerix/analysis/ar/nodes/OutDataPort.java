package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.List;

/**
 * An output of a node; it registers itself with the node and feeds its connections.
 */
public final class OutDataPort {
    private final AbstractRepresentationNode owner;
    private final List<DataFlowConnection> connections = new ArrayList<>();

    public OutDataPort(AbstractRepresentationNode owner) {
        this.owner = owner;
        // Constructing a port is what attaches it to the owner; each construction adds one more
        // port to the owner's list.
        owner.getOutDataPorts().add(this);
    }

    public AbstractRepresentationNode getOwner() {
        return owner;
    }

    public List<DataFlowConnection> getConnections() {
        return connections;
    }
}
