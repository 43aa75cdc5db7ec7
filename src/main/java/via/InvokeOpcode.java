/*
 * Maps a WALA invoke dispatch to one of four kinds, each marked direct or not.
 */
package via;

import com.ibm.wala.shrike.shrikeBT.IInvokeInstruction;

/**
 * The invoke instructions of the JVM.
 */
public enum InvokeOpcode implements InvokeType {
    /**
     * SPECIAL and STATIC are marked direct and VIRTUAL and INTERFACE are not.
     */
    VIRTUAL(false), SPECIAL(true), INTERFACE(false), STATIC(true);

    private final boolean direct;

    InvokeOpcode(boolean direct) {
        this.direct = direct;
    }

    @Override
    public boolean isDirect() {
        return direct;
    }

    static InvokeOpcode of(IInvokeInstruction.IDispatch dispatch) {
        // Compared by identity against WALA's Dispatch constants; any dispatch other than STATIC,
        // SPECIAL or INTERFACE maps to VIRTUAL.
        return dispatch == IInvokeInstruction.Dispatch.STATIC ? STATIC
                : dispatch == IInvokeInstruction.Dispatch.SPECIAL ? SPECIAL
                : dispatch == IInvokeInstruction.Dispatch.INTERFACE ? INTERFACE : VIRTUAL;
    }
}
