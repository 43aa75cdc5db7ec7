/*
 * Wraps a single immutable string reference in a final field.
 */
package via;

final class StringHolder {
    final String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
