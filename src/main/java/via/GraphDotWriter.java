package via;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

import org.jgrapht.Graph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.nio.DefaultAttribute;
import org.jgrapht.nio.dot.DOTExporter;

/**
 * Writes a call graph in DOT. Each node is named by its label, so an edge line names both of its
 * ends.
 */
public final class GraphDotWriter {

    private GraphDotWriter() {
    }

    /**
     * @param labels the label of a node; null labels a node by its toString
     */
    public static StringWriter write(CallGraph callGraph, Function<Object, String> labels, String title) {
        // String.valueOf also turns a null node into the label "null".
        Function<Object, String> label = labels != null ? labels : String::valueOf;
        Graph<String, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
        for (CallGraphNode3 node : callGraph) {
            String from = label.apply(node);
            // Vertices are keyed by label, so distinct nodes that share a label collapse into one
            // vertex and share edges.
            graph.addVertex(from);
            Iterator<?> successors = callGraph.successorsOf(node);
            while (successors.hasNext()) {
                String to = label.apply(successors.next());
                graph.addVertex(to);
                // DefaultDirectedGraph keeps at most one edge per ordered pair, so repeated calls
                // add nothing. A node calling itself stays as a loop.
                graph.addEdge(from, to);
            }
        }
        // Double quotes inside a label are escaped, so each label stays a single quoted DOT
        // identifier.
        DOTExporter<String, DefaultEdge> exporter = new DOTExporter<>(v -> '"' + v.replace("\"", "\\\"") + '"');
        // the title is the graph's label, on a line of its own, so the header stays when lines are filtered
        exporter.setGraphAttributeProvider(() -> Collections.singletonMap("label", DefaultAttribute.createAttribute(title)));
        StringWriter writer = new StringWriter();
        exporter.exportGraph(graph, writer);
        return writer;
    }
}
