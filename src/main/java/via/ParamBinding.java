package via;

import java.util.Set;

/**
 * A wrapper that binds a parameter to a set of values.
 */
public final class ParamBinding<V> {
    public final Method2 method;
    public final String name;
    public final Set<V> values;

    public ParamBinding(Method2 method, String name, Set<V> values) {
        this.method = method;
        this.name = name;
        this.values = values;
    }
}
