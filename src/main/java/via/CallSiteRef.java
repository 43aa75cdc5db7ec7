/*
 * Identifies a call instruction by program counter and target method, with an optional dispatch
 * kind; of converts WALA's site reference, and equality is by value, so separately built
 * references to one site compare equal.
 */
package via;

import java.util.Objects;

import com.ibm.wala.classLoader.CallSiteReference;

/**
 * A call instruction of a method: its bytecode index, the method it names and how it dispatches.
 */
public class CallSiteRef {

    public final int pc;
    public final MethodRef methodRef;
    public final String signature;
    private final InvokeType kind;

    public CallSiteRef(int pc, MethodRef methodRef) {
        // Leaves the dispatch kind null, so isDirect returns false for such a reference and it
        // never equals one built with a kind.
        this(pc, methodRef, null);
    }

    CallSiteRef(int pc, MethodRef methodRef, InvokeType kind) {
        this.pc = pc;
        this.methodRef = methodRef;
        this.signature = methodRef.getSignature();
        this.kind = kind;
    }

    static CallSiteRef of(CallSiteReference site) {
        return new CallSiteRef(site.getProgramCounter(), new MethodRef(site.getDeclaredTarget()),
                InvokeOpcode.of(site.getInvocationCode()));
    }

    public InvokeType getInvokeKind() {
        return kind;
    }

    public final boolean isDirect() {
        return getInvokeKind() != null && getInvokeKind().isDirect();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallSiteRef that = (CallSiteRef) o;
        return pc == that.pc && methodRef.equals(that.methodRef) && Objects.equals(getInvokeKind(), that.getInvokeKind());
    }

    @Override
    public int hashCode() {
        // Omitting the kind stays consistent with equals, since equal references always share pc
        // and methodRef; sites differing only in kind merely share a hash.
        return Objects.hash(pc, methodRef);
    }

    @Override
    public String toString() {
        return signature + "@" + pc;
    }
}
