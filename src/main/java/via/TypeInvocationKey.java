/*
 * Value key pairing a type with an invocation. Equality and the hash both go through Objects on
 * the two fields, so either may be null, and keys with equal parts hit the same map entry.
 * Equality also requires the exact same class.
 */
package via;

import java.util.Objects;

import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;

public final class TypeInvocationKey {

    private ARType type;
    private ARInvocation invocation;

    public TypeInvocationKey(ARType type, ARInvocation invocation) {

        this.type = type;
        this.invocation = invocation;
    }

    public final boolean equals(Object obj) {

        if(this == obj) {
            return true;
        } else {
            TypeInvocationKey other;
            if(obj != null && this.getClass() == obj.getClass()) {
                other = (TypeInvocationKey)obj;
                return Objects.equals(this.type, other.type) && Objects.equals(this.invocation, other.invocation);
            } else {
                return false;
            }
        }
    }

    public final int hashCode() {

        return Objects.hash(new Object[]{this.type, this.invocation});
    }
}
