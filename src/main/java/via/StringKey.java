/*
 * Wraps a possibly null string as a key with value-based equality and hashing; two null-valued
 * keys are equal and hash to 0.
 */
package via;

public class StringKey {
    private String value;

    public StringKey(String key) {
        this.value = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a plain StringKey.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        StringKey that = (StringKey) obj;

        return value != null
                ? value.equals(that.value)
                : that.value == null;
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return value;
    }

    public static String unwrap(StringKey self) {
        return self.value;
    }
}
