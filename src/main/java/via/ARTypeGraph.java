/*
 * Holds a set of expression nodes, filled by ARTypeEntry2.addSource.
 */
package via;

import java.util.HashSet;
import java.util.Set;

public final class ARTypeGraph {
    Set<Expression> nodes = new HashSet<>();

    private Method2 owner;
    private ARTypeEntry2 entry;

}
