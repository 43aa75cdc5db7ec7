package via;

/**
 * Verification types as FrameComputer keeps them: the StackMapTable tag in the low byte (0 top,
 * 1 int, 2 float, 3 double, 4 long, 5 null, 6 uninitialized this, 7 object, 8 uninitialized) and,
 * for objects and uninitialized values, the class constant or the offset of the new above it.
 */
final class TypeUtil {

    private TypeUtil() {
    }

    static int typeOfIndex(int classIndex) {
        // Example: class constant 5 gives 5 << 8 | 7 = 1287.
        return classIndex << 8 | 7;
    }

    static int classType(String name, TypeTable types) {
        return typeOfIndex(types.classIndex(name));
    }

    static int uninitializedType(int offset) {
        // Example: a new at offset 12 gives 12 << 8 | 8 = 3080.
        return offset << 8 | 8;
    }

    /**
     * The type of a value of the descriptor: a primitive's code, or a class's internal name or an
     * array's descriptor.
     */
    static int descriptorType(String descriptor, TypeTable types) {
        // Byte, char, short and boolean all verify as int, code 1.
        switch (descriptor) {
            case "I":
            case "B":
            case "C":
            case "S":
            case "Z":
                return 1;
            case "F":
                return 2;
            case "D":
                return 3;
            case "J":
                return 4;
            default:
                // Any other descriptor, arrays included, becomes a class constant under the text
                // as given.
                return classType(descriptor, types);
        }
    }

    /**
     * Whether the type takes two slots: double and long.
     */
    static boolean isWide(int type) {
        return type == 3 || type == 4;
    }
}
