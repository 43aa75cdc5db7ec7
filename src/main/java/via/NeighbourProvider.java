/*
 * Supplies a node's neighbours; GraphPathFinder treats null as none.
 */
package via;

import java.util.Set;

public interface NeighbourProvider<T> {
    Set<T> getNeighbours(T source);
}
