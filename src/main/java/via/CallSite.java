package via;

public abstract class CallSite extends Expression {

    private InterproceduralListener listener = (call, callee) -> { };
    private boolean statement;

    /**
     * Whether the call already has its own place in the control flow (it is a statement), so the
     * calls nested in it are put before it rather than it before its parent.
     */
    public boolean isResolved() {
        return statement;
    }

    public void setResolved(boolean statement) {
        this.statement = statement;
    }

    /** notified when the call is attached to a scope it calls */
    public InterproceduralListener getListener() {
        return listener;
    }

    public void setListener(InterproceduralListener listener) {
        this.listener = listener;
    }

    /** what tells this call apart from others: the call itself */
    public Object getIdentity() {
        return this;
    }
}
