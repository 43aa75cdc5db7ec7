package via;

/**
 * Something that holds a value.
 */
public interface Holder<I> {

    I getValue();
}
