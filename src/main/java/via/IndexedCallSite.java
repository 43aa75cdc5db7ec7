package via;

/**
 * A call site of a method and the index of its instruction.
 */
public final class IndexedCallSite extends CallSiteRef {

    public final int index;

    public IndexedCallSite(int index, CallSiteRef site) {
        super(site.pc, site.methodRef, site.getInvokeKind());
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the index, so two sites with the same index are equal
        // whatever their pc, method or invoke kind.
        return o instanceof IndexedCallSite && index == ((IndexedCallSite) o).index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
