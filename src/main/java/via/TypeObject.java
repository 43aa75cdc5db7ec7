/*
 * Wraps an owning scope as one distinct object of that type. Two instances are equal only when the
 * id, the owner and the call site all match, so each id gives a separate object for the same
 * owner. hashCode uses the same three fields.
 */
package via;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A TypeWrapper standing for a single object of a type, told apart from
 * others by its id or by the invocation it came from.
 */
public final class TypeObject extends ForwardingType {

    private final Method2 owner;
    private final CallSite typeInfo;
    private final int id;

    public TypeObject(Method2 owner, int id) {
        super(owner);
        this.owner = owner;
        this.id = id;
        this.typeInfo = null;
    }

    /**
     * Keeps only the elements that are TypeObjects and maps each one to its delegate. Objects
     * sharing an owner collapse to one entry in the result set.
     */
    public static Set<Method2> ownersOf(Set<Method2> xs) {
        return xs.stream()
                .filter(x -> x instanceof TypeObject)
                .map(x -> (TypeObject) x)
                .map(TypeObject::getDelegate)
                .collect(Collectors.toSet());
    }

    @Override
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        } else if (that != null && this.getClass() == that.getClass()) {
            TypeObject that1 = (TypeObject) that;
            return this.id == that1.id
                    && Objects.equals(this.owner, that1.owner)
                    && Objects.equals(this.typeInfo, that1.typeInfo);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.owner, this.typeInfo, this.id);
    }

    @Override
    public final String toString() {
        // Shows the id when there is no call site. Otherwise it shows the call site's position, or
        // the call site's id when that position is null.
        return "TypeObject{" + "type=" + this.owner + "," + ((this.typeInfo == null) ? "id=" + this.id : (this.typeInfo.getPosition() == null) ? "id=" + this.typeInfo.getId() : "Position=" + this.typeInfo.getPosition().toString()) + '}';
    }
}
