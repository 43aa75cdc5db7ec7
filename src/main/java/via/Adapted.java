package via;

/**
 * A value an {@link Adaptable} holds under a key (WALA's ContextItem).
 */
public interface Adapted {
}
