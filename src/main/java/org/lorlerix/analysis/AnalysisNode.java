/*
 * Ids come from one shared counter starting at 1, and each node is put in a static map that
 * nothing here removes from. So get finds any node created in this JVM for as long as it runs. The
 * setters store the collections passed in, not copies.
 */
package org.lorlerix.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.lorlerix.analysis.ar.nodes.StubNode;

/**
 * A program point of the analysis graph. Every node gets a unique id on creation and can be looked
 * up by it; it holds its control-flow neighbours, its transformer and the stub of its type.
 */
public abstract class AnalysisNode {

    /**
     * Traversal marks; every node starts WHITE.
     */
    public enum Color {
        WHITE, GRAY, BLACK
    }

    private static final Map<Integer, AnalysisNode> NODES = new ConcurrentHashMap<>();
    /**
     * Atomic, so nodes built on several threads still get distinct ids.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final transient int id;
    private transient Collection<AnalysisNode> predecessors = new ArrayList<>();
    private transient Collection<AnalysisNode> successors = new ArrayList<>();
    private transient Transformer transformer;
    private transient Color color = Color.WHITE;
    private transient StubNode stubNode;

    protected AnalysisNode() {
        id = NEXT_ID.getAndIncrement();
        // Registration runs in the base constructor, before subclass fields are set, so get can
        // briefly return a partly built node.
        NODES.put(id, this);
    }

    /**
     * Returns null for an id never issued.
     */
    public static AnalysisNode get(int id) {
        return NODES.get(id);
    }

    public int getId() {
        return id;
    }

    public Collection<AnalysisNode> getPredecessors() {
        return predecessors;
    }

    public void setPredecessors(Collection<AnalysisNode> predecessors) {
        this.predecessors = predecessors;
    }

    public Collection<AnalysisNode> getSuccessors() {
        return successors;
    }

    public void setSuccessors(Collection<AnalysisNode> successors) {
        this.successors = successors;
    }

    public Transformer getTransformer() {
        return transformer;
    }

    public void setTransformer(Transformer transformer) {
        this.transformer = transformer;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public StubNode getStubNode() {
        return stubNode;
    }

    public void setStubNode(StubNode stubNode) {
        this.stubNode = stubNode;
    }
}
