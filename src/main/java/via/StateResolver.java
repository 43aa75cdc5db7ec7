package via;

import java.util.Set;

/**
 * Resolves the values of nodes in a given state.
 */
public interface StateResolver< V > {
    /**
     * Resolves the values of the given node in the given state.
     */
    default Set< V > resolve( Expression selected, ScopedValueStore< V > state ) {
        // Text nodes are resolved by name, plain value nodes give the unknown-target set, and any
        // other node is rejected.
        if (selected instanceof TextNode) {
            return resolveCallTarget(( TextNode ) selected,
                    state);
        } else if (selected instanceof ValueNode) {
            return unknownTargets();
        } else {
            throw new UnsupportedOperationException();
        }
    }

    Set< V > resolveCallTarget(
            TextNode identifier,
            ScopedValueStore< V > state );

    Set< V > unknownTargets();
}
