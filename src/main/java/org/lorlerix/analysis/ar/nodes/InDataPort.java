package org.lorlerix.analysis.ar.nodes;

/**
 * An input of a node; it registers itself with the node and receives one connection.
 */
public final class InDataPort {
    private final AbstractRepresentationNode owner;
    private DataFlowConnection connection;

    public InDataPort(AbstractRepresentationNode owner) {
        this.owner = owner;
        // Registers itself during construction, so the owner lists the port without another call.
        owner.getInDataPorts().add(this);
    }

    public AbstractRepresentationNode getOwner() {
        return owner;
    }

    public DataFlowConnection getConnection() {
        return connection;
    }

    /**
     * Package-private, so it is set only when a DataFlowConnection targets this port.
     */
    void setConnection(DataFlowConnection connection) {
        this.connection = connection;
    }
}
