package via;

import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * An interned name (WALA's Atom): equal bytes give the same instance, so names compare by identity.
 */
public final class TypeName implements Serializable {
    private static final Map<ByteBuffer, TypeName> table = new HashMap<>();

    final byte[] utf8;

    private TypeName(byte[] utf8) {
        this.utf8 = utf8;
    }

    /**
     * synchronized guards the shared table, so two threads cannot intern one name twice.
     */
    public static synchronized TypeName of(Utf8Name name) {
        // The bytes are cloned, so later changes to the caller's array alter neither the map key
        // nor the name.
        return table.computeIfAbsent(ByteBuffer.wrap(name.bytes.clone()), key -> new TypeName(key.array()));
    }

    /** @return null for a null text */
    public static TypeName of(String text) {
        return text == null ? null : of(Utf8Name.of(text));
    }

    @Override
    public String toString() {
        try {
            return TypeNameFormat.format(utf8);
        } catch (UTFDataFormatException e) {
            // Bytes that do not decode become an unchecked TypeKeyException.
            throw new TypeKeyException();
        }
    }
}
