/*
 * Map key that pairs an invocation node with the type it was seen entering; two keys are equal
 * only when both parts are equal, and the hash is built from the same two parts.
 */
package via;

import java.util.Objects;

import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;

final class InvocationKey {
    private final ARInvocation invocation;
    final ARType owner;

    public InvocationKey(ARInvocation invocation, ARType owner) {
        this.invocation = invocation;
        this.owner = owner;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InvocationKey that = (InvocationKey) o;
        return Objects.equals(invocation, that.invocation) &&
                Objects.equals(owner, that.owner);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(invocation, owner);
    }
}
