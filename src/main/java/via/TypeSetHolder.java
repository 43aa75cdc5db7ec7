package via;

import java.util.HashSet;
import java.util.Set;

import org.lorlerix.analysis.ar.nodes.ARType;

/**
 * The types the solver has found called so far; the termination predicate tests it.
 */
public final class TypeSetHolder {
    /**
     * Mutable and shared: the solver adds to it in place, and duplicates collapse.
     */
    public final Set<ARType> types = new HashSet<>();
}
