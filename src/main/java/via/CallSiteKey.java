package via;

import java.util.Objects;

/**
 * Call-site key is used to uniquely identify invocation expressions that are member of a method.
 */
final class CallSiteKey {
    /**
     * Both fields take part in equality, so the same invocation into different callee scopes gives
     * distinct keys.
     */
    private final CallSite caller;
    final Method2 method;

    public CallSiteKey(CallSite caller, Method2 method) {
        this.caller = caller;
        this.method = method;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallSiteKey key = (CallSiteKey) o;
        return Objects.equals(caller, key.caller) && Objects.equals(method, key.method);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(caller, method);
    }
}
