package via;

import java.util.HashMap;
import java.util.Map;

import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * A directed graph read from a dot file; each vertex is a StringNode, indexed by its value.
 */
public class DotGraph extends DefaultDirectedGraph<StringNode, DefaultEdge> {

    /**
     * Filled by the StringNode constructor and by addNode.
     */
    public final Map<String, StringNode> nodes = new HashMap<>();

    public DotGraph(Class<? extends DefaultEdge> edgeClass) {
        super(edgeClass);
    }

    /**
     * Vertices copied in from another graph (Graphs.addGraph, addGraphReversed) are indexed too.
     */
    @Override
    public boolean addVertex(StringNode node) {
        // putIfAbsent keeps an entry that addNode or the StringNode constructor already made, so
        // copying a vertex in never replaces an indexed node.
        nodes.putIfAbsent(node.getValue(), node);
        return super.addVertex(node);
    }

    public StringNode getNode(String value) {
        return nodes.get(value);
    }

    public boolean addNode(StringNode node) {
        // put, not putIfAbsent: a new node with the same value replaces the indexed one, even if
        // the old node stays a vertex.
        nodes.put(node.getValue(), node);
        return addVertex(node);
    }

    public boolean containsNode(String value) {
        StringNode node = nodes.get(value);
        return node != null && containsVertex(node);
    }

    public boolean containsFile(String path) {
        return containsNode(path);
    }

    /**
     * The vertex with the given value, or null; vertices added from other graphs are found too.
     */
    public StringNode findVertex(String value) {
        if (containsNode(value)) {
            return nodes.get(value);
        }
        // A linear scan, used when the index lacks the value or names a node that is not a vertex
        // of this graph.
        return vertexSet().stream().filter(v -> v.getValue().equals(value)).findFirst().orElse(null);
    }
}
