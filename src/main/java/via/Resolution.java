package via;

import java.util.Objects;

import com.ibm.wala.types.Selector;
import com.ibm.wala.types.TypeReference;

/**
 * A method by its class and selector; without a class, the selector that picks a method of any
 * class.
 */
public final class Resolution {

    public final TypeReference owner;
    public final Selector selector;

    Resolution(TypeReference owner, Selector selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public boolean equals(Object o) {
        // The owner may be null for the any-class form, hence Objects.equals; the selector must be
        // non-null.
        return o instanceof Resolution && Objects.equals(owner, ((Resolution) o).owner)
                && selector.equals(((Resolution) o).selector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(owner, selector);
    }

    @Override
    public String toString() {
        // With a null owner this prints "null.do()LRoot;".
        return owner + "." + selector;
    }
}
