/*
 * A MethodInvocation2 that stands for an empty set: it has no children and isEmpty is always true.
 */
package via;

import java.util.Collection;
import java.util.Collections;

public final class EmptySetNode extends MethodInvocation2 {
    @Override
    public final Collection<Expression> getChildren() {
        return Collections.emptySet();
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }
}
