package via;

import com.ibm.wala.classLoader.NewSiteReference;

/**
 * An allocation site of a method: its bytecode index and the type it creates (WALA's
 * NewSiteReference).
 */
public final class CallGraphEdge {

    /**
     * equals is not overridden, so two edges wrapping the same site are never equal.
     */
    public final NewSiteReference site;

    CallGraphEdge(NewSiteReference site) {
        this.site = site;
    }

    @Override
    public String toString() {
        return site.toString();
    }
}
