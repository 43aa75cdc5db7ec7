/*
 * Pairs a name with a set of types. Both types() and getTypes() return the very set passed to the
 * constructor, so any change to it shows through both and alters equals and hashCode.
 */
package via;

import java.util.Objects;
import java.util.Set;

import org.lorlerix.analysis.ar.nodes.ARType;

/**
 * A name with the types it is mapped to.
 */
public final class TypedName {
    public final String name;
    private final Set<ARType> types;

    public TypedName(String name, Set<ARType> types) {
        this.name = name;
        this.types = types;
    }

    public Set<ARType> types() {
        return types;
    }

    public Set<ARType> getTypes() {
        return types;
    }

    @Override
    public boolean equals(Object o) {
        // name and types must not be null, since equals calls methods on them.
        return o instanceof TypedName && name.equals(((TypedName) o).name) && types.equals(((TypedName) o).types);
    }

    @Override
    public int hashCode() {
        // Changing the set while this object is a hash key leaves it in the wrong bucket.
        return Objects.hash(name, types);
    }
}
