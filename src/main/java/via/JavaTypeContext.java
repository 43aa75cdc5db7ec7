/*
 * Adapts a ContextSource to the Adaptable interface and gives the wrapper value equality based on
 * the wrapped context.
 */
package via;

public final class JavaTypeContext implements Adaptable {

    final ContextSource context;

    public JavaTypeContext(ContextSource context) { this.context = context; }

    @Override
    public final Adapted adapt(AdaptKind kind) {
        // CONTEXT returns the wrapped context itself. The CLASS_INFO[0] element is matched by
        // reference and yields a new ClassInfoAdapter on each call, but only when the context is a
        // ClassContext. Any other kind gives null.
        if (kind == AdaptKind.CONTEXT) return context;
        else if (kind == AdaptKind.CLASS_INFO[0]) {
            if (context instanceof ClassContext) {
                ClassInfo2 classInfo = ((ClassContext) context).classInfo;
                return new ClassInfoAdapter(classInfo);
            } else return null;
        } else return null;
    }

    @Override
    public final String toString() {
        return "JavaTypeContext<" + context + ">";
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, which also depends only on context.
        return 6367 * context.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null) return false;
        if (this.getClass().equals(o.getClass())) {
            final JavaTypeContext that = (JavaTypeContext) o;
            return this.context.equals(that.context);
        } else return false;
    }
}
