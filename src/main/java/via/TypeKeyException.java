package via;

/**
 * A type key whose names are not valid UTF-8.
 */
final class TypeKeyException extends RuntimeException {
}
