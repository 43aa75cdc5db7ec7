package via;

/**
 * The code of one method as a class-file writer builds it: the bytecode, its basic blocks, labels,
 * exception table and the class's constant pool, which FrameComputer reads to compute the
 * method's StackMapTable.
 */
final class Code {

    String name;
    String descriptor;
    boolean isStatic;
    /**
     * The class constant of the class the method belongs to.
     */
    int thisClass;
    byte[] code;
    int codeLength;
    /**
     * The offsets at which the basic blocks start, in order; instructionCount blocks.
     */
    int[] blockStarts;
    int instructionCount;
    ExceptionEntry[] exceptionTable;
    int exceptionCount;
    /**
     * The offsets the code jumps to, each mapped to the offset of a jump to it.
     */
    TypeTable labels;
    TypeTable types;
    /**
     * The code offset of each label, by label number.
     */
    int[] labelOffsets;

    int offsetOf(int label) {
        return labelOffsets[label];
    }

    /**
     * The types of the locals at the method's entry: this (uninitialized in a constructor) unless
     * the method is static, then the parameters.
     */
    static int[] access$11400(Code method) {
        int[] locals = new int[method.descriptor.length() + 1];
        int count = 0;
        if (!method.isStatic) {
            // Type code 6 marks the uninitialized this of a constructor; any other instance method
            // starts with its own class.
            locals[count++] = "<init>".equals(method.name) ? 6 : TypeUtil.typeOfIndex(method.thisClass);
        }
        // Index 0 holds '(', so the parameters start at 1.
        int i = 1;
        while (method.descriptor.charAt(i) != ')') {
            int end = i;
            // Array dimensions belong to the same parameter.
            while (method.descriptor.charAt(end) == '[') {
                end++;
            }
            // A class type runs through its ';', anything else is one character;
            // "[Ljava/lang/String;" is read whole.
            end = method.descriptor.charAt(end) == 'L' ? method.descriptor.indexOf(';', end) + 1 : end + 1;
            // Class types are reduced to internal names before the lookup; arrays and primitives
            // keep their descriptor form.
            int type = TypeUtil.descriptorType(access$22300(method.descriptor.substring(i, end)), method.types);
            locals[count++] = type;
            // Long and double take two local slots; the second slot is filled with type 0.
            if (TypeUtil.isWide(type)) {
                locals[count++] = 0;
            }
            i = end;
        }
        // Trimmed to the slots actually filled.
        return java.util.Arrays.copyOf(locals, count);
    }

    /**
     * A field descriptor in the form of a class constant: the internal name of a class
     * ("Ljava/lang/String;" gives "java/lang/String"); arrays and primitives stay as they are.
     */
    static String access$22300(String descriptor) {
        // Only a complete "L...;" form is stripped, so "[Ljava/lang/String;" stays as it is.
        return descriptor.startsWith("L") && descriptor.endsWith(";")
                ? descriptor.substring(1, descriptor.length() - 1) : descriptor;
    }

    /**
     * The descriptor code of newarray's element type operand (T_BOOLEAN 4 to T_LONG 11).
     */
    static char access$21800(byte arrayType) {
        // The operand minus 4 is the index: operand 10 (T_INT) gives 'I'. Operands outside 4..11
        // throw.
        return "ZCFDBSIJ".charAt(arrayType - 4);
    }

    /**
     * The number of parameters of a method descriptor in the upper 16 bits, the words of its
     * return value in the lower.
     */
    static int descriptorSizes(String descriptor) {
        int count = 0;
        int i = 1;
        while (descriptor.charAt(i) != ')') {
            while (descriptor.charAt(i) == '[') {
                i++;
            }
            i = descriptor.charAt(i) == 'L' ? descriptor.indexOf(';', i) + 1 : i + 1;
            count++;
        }
        // The loop stops at ')', so the return type starts at i + 1.
        char ret = descriptor.charAt(i + 1);
        // Long and double returns take two words, void none.
        int returnWords = ret == 'V' ? 0 : ret == 'J' || ret == 'D' ? 2 : 1;
        // A long parameter still counts once. Example: "(ILjava/lang/String;)J" gives 2 << 16 | 2
        // = 0x20002.
        return count << 16 | returnWords;
    }

    /**
     * The length in bytes of an instruction of fixed size; after wide, the widened form.
     */
    static int opcodeSize(int opcode, boolean wide) {
        // tableswitch, lookupswitch and wide fall to the default case.
        switch (opcode) {
            case 16: // bipush
            case 18: // ldc
            case 188: // newarray
                return 2;
            case 21: case 22: case 23: case 24: case 25: // loads
            case 54: case 55: case 56: case 57: case 58: // stores
            case 169: // ret
                return wide ? 3 : 2;
            case 132: // iinc
                return wide ? 5 : 3;
            case 17: case 19: case 20: // sipush, ldc_w, ldc2_w
            case 178: case 179: case 180: case 181: case 182: case 183: case 184: // fields, invokes
            case 187: case 189: case 192: case 193: // new, anewarray, checkcast, instanceof
            case 198: case 199: // ifnull, ifnonnull
                return 3;
            case 197: // multianewarray
                return 4;
            case 185: case 186: case 200: case 201: // invokeinterface, invokedynamic, goto_w, jsr_w
                return 5;
            default:
                // 153 to 168 are the conditional branches, goto and jsr, each with a two-byte
                // offset.
                return opcode >= 153 && opcode <= 168 ? 3 : 1; // branches, goto, jsr
        }
    }

    /**
     * Writes the value's low 16 bits big-endian at the position and returns the position after.
     */
    static int writeShort(int value, byte[] buffer, int position) {
        // Bits above the low 16 are dropped: 0x12345 writes 0x23 then 0x45.
        buffer[position] = (byte) (value >>> 8);
        buffer[position + 1] = (byte) value;
        return position + 2;
    }
}
