package via;

import java.util.Iterator;

/**
 * A tree of holders: each holder has children in order.
 */
public interface Container<I, T extends Holder<I>> {

    /**
     * The children of parent, in their order.
     */
    Iterator<? extends T> getChildren(T parent);
}
