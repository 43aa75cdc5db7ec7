package via;

import java.util.HashSet;
import java.util.Set;

/**
 * Values kept between analyses that may be dropped when memory runs low.
 */
public final class CacheState {

    /**
     * The pair never changes for the object's life; only the contents of the two sets do.
     */
    public final Pair2<Set<Object>, Set<Object>> set = new Pair2<>(new HashSet<>(), new HashSet<>());
}
