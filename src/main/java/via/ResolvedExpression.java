/*
 * Adds the Resolvable contract on top of ForwardingType: getDelegate comes from ForwardingType and
 * returns the wrapped Method2, while every Method2 call, visitor dispatch included, goes to that
 * delegate.
 */
package via;

/**
 * Wrap a resolvable expression.
 */
public final class ResolvedExpression extends ForwardingType implements Resolvable {
    private Method2 expression;
    private CallSite origin;
    private boolean flagged;

    public ResolvedExpression(Method2 delegate) {
        super(delegate);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // Only another ResolvedExpression can be equal; null and other classes give false.
        if (o != null && getClass() == o.getClass()) {
            if (!super.equals(o)) return false;
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public final String toString() {
        throw null;
    }

    @Override
    public final boolean isResolved() {
        throw null;
    }
}
