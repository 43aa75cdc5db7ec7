package via;

public abstract class CallSite extends Expression {

    private InterproceduralListener listener = (call, callee) -> { };

    /** whether the call has been replaced by what it resolves to */
    public boolean isResolved() {
        return false;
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
