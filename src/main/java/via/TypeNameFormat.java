package via;

import java.io.UTFDataFormatException;

import com.ibm.wala.core.util.strings.UTF8Convert;

/**
 * Decodes the (modified) UTF-8 bytes of a name.
 */
final class TypeNameFormat {

    private TypeNameFormat() {
    }

    static String format(byte[] utf8) throws UTFDataFormatException {
        // Throws UTFDataFormatException when the bytes are not valid modified UTF-8.
        return UTF8Convert.fromUTF8(utf8);
    }
}
