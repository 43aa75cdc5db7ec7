package via;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Links deserialized nodes into a graph given their IDs, using a
 * GraphTraversal over the child IDs of each node.
 */
class NodeGraphBuilder {
    private static final List<Integer> EMPTY_LIST = Collections
            .emptyList();

    private static final int NO_PARENT = -1;

    /** The root file node of the parsed tree */
    DirectoryNode root;

    /** Mapping node IDs to the IDs of their children */
    private Map<Integer, List<Integer>> children = new HashMap<>();

    private Map<Integer, Expression> nodesById = new HashMap<>();

    final void build(Method2 rootScope) {
        // Entry points are registered under ID 0
        for (Expression entryPoint : rootScope.entryPoints) {
            // Each entry point is put under ID 0, so only the last one remains.
            this.nodesById.put(0, entryPoint);
        }

        // Link the scope's root node to the entry node, then walk the child
        // IDs starting from 0
        Expression rootNode = this.nodesById.get(0);
        // A tree without entry points (run.sh writes none) gets its flow from Method2.analyze.
        if (rootNode == null) return;
        NodeGraphBuilder.link(rootScope.getRootNode(), rootNode);

        // An edge to NO_PARENT links to the scope's own node instead of a
        // node looked up by ID
        java.util.function.BiConsumer<Integer, Integer> onEdge = ((parent, current) -> {
            // ID -1 stands for the scope's own node.
            Expression targetParent = current == NO_PARENT
                    ? rootScope.ownNode
                    : this.nodesById.get(current);

            NodeGraphBuilder.link(this.nodesById.get(parent), targetParent);
        });

        // Nodes without children are linked to the scope's own node
        java.util.function.Consumer<Integer> onVisit = current -> {
            // Leaf IDs connect to the scope's own node, so every path ends there.
            if (!this.children.containsKey(current) && current != NO_PARENT) {
                NodeGraphBuilder.link(
                        this.nodesById.get(current),
                        rootScope.ownNode
                );
            }
        };

        GraphTraversal<Integer> traversal = new GraphTraversal<>
                (false, id -> this.children.getOrDefault(id, EMPTY_LIST), onEdge, onVisit, id -> false);
        traversal.traverse(0);
        // Child scopes are built recursively into the same ID map, so their IDs may overwrite this
        // scope's entries.
        for (Method2 childScope : rootScope.getChildScopes())
            this.build(childScope);
    }

    /**
     * Adds the edge in both directions so that each side stays in step.
     */
    private static void link(Expression from, Expression to) {
        from.getOutgoing().add(to);
        to.getIncoming().add(from);
    }
}
