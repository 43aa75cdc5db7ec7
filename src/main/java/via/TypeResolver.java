package via;

import java.util.Set;

public interface TypeResolver<V> {
    /**
     * Resolves the given call and returns the possible types for all possible method invocations.
     *
     * @param call the call expression to be resolved
     * @return the possible types for all possible method invocations
     */
    Set<Method2> typesFor(MethodInvocation2 call, ScopedValueStore<V> s);

}
