package via;

/**
 * A key of an {@link Adaptable}, compared by identity (WALA's ContextKey).
 */
public final class AdaptKind {
    /** the context itself */
    public static final AdaptKind CONTEXT = new AdaptKind();
    /** the class information of the parameter at each index */
    public static final AdaptKind[] CLASS_INFO = {new AdaptKind()};

    /**
     * Private, so the constants above are the only keys and identity comparison holds.
     */
    private AdaptKind() {
    }
}
