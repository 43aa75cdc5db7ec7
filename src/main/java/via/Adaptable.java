package via;

/**
 * Something that answers keyed questions with values (WALA's Context).
 */
public interface Adaptable {
    /** @return the value under the key, null for none */
    Adapted adapt(AdaptKind kind);
}
