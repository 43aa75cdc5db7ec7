package via;

import java.util.Arrays;

import com.ibm.wala.shrike.shrikeBT.Constants;
import com.ibm.wala.shrike.shrikeBT.Util;

/**
 * Value types of the bytecode, as type descriptors.
 */
final class Types {

    private Types() {
    }

    /**
     * The index of the type in {@link Constants#indexedTypes}; class and array types have the
     * index of Object, other names -1.
     */
    static int typeIndex(String type) {
        // Any name starting with L or [ is a reference type; other names must match an entry
        // exactly, else -1.
        if (type.startsWith("L") || type.startsWith("[")) {
            return 4;
        }
        return Arrays.asList(Constants.indexedTypes).indexOf(type);
    }

    /**
     * The number of stack words a value of the type takes.
     */
    static byte codeOf(String type) {
        return Util.getWordSize(type);
    }
}
