/*
 * A WALA context made from a call site and the calling call graph node; equals and hashCode use
 * both, so each pair gives the callee a separate context.
 */
package via;

import java.util.Objects;

import com.ibm.wala.ipa.callgraph.CGNode;
import com.ibm.wala.ipa.callgraph.Context;
import com.ibm.wala.ipa.callgraph.ContextItem;
import com.ibm.wala.ipa.callgraph.ContextKey;

/**
 * The context of a callee analysed once per calling node and call site.
 */
public final class ExactSource implements Context {

    public final CallSiteRef site;
    public final CGNode caller;

    public ExactSource(CallSiteRef site, CodeBody caller) {
        this.site = site;
        this.caller = caller.node;
    }

    @Override
    public ContextItem get(ContextKey name) {
        // Only the CALLER key is answered; any other key yields null.
        return name == ContextKey.CALLER ? caller : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExactSource && site.equals(((ExactSource) o).site) && Objects.equals(caller, ((ExactSource) o).caller);
    }

    @Override
    public int hashCode() {
        return Objects.hash(site, caller);
    }
}
