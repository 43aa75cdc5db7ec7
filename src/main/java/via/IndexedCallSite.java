package via;

/**
 * An instruction of a method, by its index.
 */
public final class IndexedCallSite {

    public final int index;

    public IndexedCallSite(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IndexedCallSite && index == ((IndexedCallSite) o).index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}
