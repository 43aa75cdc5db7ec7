package via;

import java.util.Set;

import org.lorlerix.analysis.ar.nodes.ARType;

public final class DependencyHashes {

    private DependencyHashes() {
    }

    /**
     * The nearest type, from the given one outwards, whose scope declares the name; null when none
     * does.
     */
    public static ARType cachedScopes( final ARType type, final String name ) {

        ARType it = type;
        while ( it != null ) {

            final Set<String> scope;
            scope = it.getScope();

            if ( scope != null && scope.contains( name ) ) {
                return it;
            }

            it = it.getParent();
        }

        return null;
    }
}
