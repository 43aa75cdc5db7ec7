package via;

import com.ibm.wala.core.util.strings.UTF8Convert;

/**
 * The UTF-8 bytes of a name (WALA's ImmutableByteArray).
 */
public final class Utf8Name {
    public final byte[] bytes;

    public Utf8Name(byte[] bytes) {
        // The array is kept as given, so changing it later changes this name.
        this.bytes = bytes;
    }

    public static Utf8Name of(String text) {
        return new Utf8Name(UTF8Convert.toUTF8(text));
    }
}
