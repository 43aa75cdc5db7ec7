/*
 * Holds a type, a name and a set of related types in final fields; the set is kept as passed.
 */
package via;

import java.util.Set;

import org.lorlerix.analysis.ar.nodes.ARType;

public final class TypeInfo {
    public final ARType type;
    public final String name;
    public final Set<ARType> relatedTypes;

    public TypeInfo(ARType type, String name, Set<ARType> relatedTypes) {
        this.type = type;
        this.name = name;
        this.relatedTypes = relatedTypes;
    }
}
