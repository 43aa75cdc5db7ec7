package via;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Facts shared by the scopes of one parse: the file scopes each import node brought in.
 */
public final class Context2 {
    /**
     * A plain HashMap, so it must not be filled from several threads at once.
     */
    public final Map<Expression, Set<Method2>> importsByNode = new HashMap<>();
}
