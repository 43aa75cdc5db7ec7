package via;

/**
 * The dispatch kind of a call site.
 */
public interface InvokeType {

    /**
     * True when the target is fixed without dispatch on the receiver, as for InvokeOpcode's
     * SPECIAL and STATIC.
     */
    boolean isDirect();
}
