package via;

/**
 * The conversion instructions between value types, one instance per opcode.
 */
public final class Conversion extends Opcode implements Operation, ConversionInstruction {

    /**
     * The type the value is converted from.
     */
    private final String symbol;

    /**
     * The type the value is converted to.
     */
    private final String name;

    /**
     * The possible values, indexed by opcode minus 133.
     */
    private static final Conversion[] VALUES;

    static {
	Conversion[] values = new Conversion[15];
	for (short code = 133; code <= 147; code++) {
	    values[code - 133] = new Conversion(code);
	}
	VALUES = values;
    }

    /**
     * Creates the conversion for the given opcode.
     */
    private Conversion(short code) {
	super(code);
	// The first 12 opcodes hold 4 source types, each with 3 targets that skip the source itself.
	// For example, 137 gives i=4, source 1 and slot 1, which is not below 1, so the target is 2.
	// The last 3 opcodes map to names 5 to 7.
	name = code < 133 + 12 ? names[((code - 133)%3<(code - 133)/3)?(code - 133)%3:(code - 133)%3+1] : names[5+(code - 133 - 12)];
	symbol = code < 133 + 12 ? names[(code - 133) / 3] : "I";
    }

    /**
     * Obtains the corresponding conversion code, for a pair of types 
     * @param from the type from which the value should be converted 
     * @param to the type the given value should be converted to
     */
    public static Conversion between(String from, String to) {
	int ff = Types.typeIndex(from);
	int t = Types.typeIndex(to);

	// Only type indices 0 to 3 can be converted from.
	if (!(ff >= 0 && ff <= 3)) {
	    throw new IllegalArgumentException("Cannot convert from type " + from);
	} else if (ff == 0 && t >= 5 && t <= 7) {
	    // Only source 0 can reach targets 5 to 7, stored after the 12 regular entries at 145 to
	    // 147.
	    return VALUES[12 + (t-5)];
	} else if (t >= 0 && t <= 3) {
	    if (t == ff) {
		throw new IllegalArgumentException("Cannot convert from type " + from + " to same type");
	    } else {
		// This is the inverse of the constructor's layout. For example, from 1 to 2 gives 1*3+1 =
		// 4, which is opcode 137.
		return VALUES[ff * 3 + (t > ff ? t - 1 : t)];
	    }
	} else {
	    throw new IllegalArgumentException("Cannot convert from type " + from + " to type " + to);
	}
    }

    @Override
    public int getFamily() {
	return 1;
    }

    @Override
    public String getSymbol() {
	return symbol;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public byte getCode() {
	return Types.codeOf(name);
    }

    @Override
    public boolean equals(Object o) {
	// Equality depends only on the opcode, so conversions match regardless of which instance is
	// compared.
	return o instanceof Conversion ? ((Conversion) o).opcode == opcode : false;
    }

    @Override
    public int hashCode() {
	return opcode * 143111;
    }

    @Override
    public String toString() {
	return "Conversion(" + symbol + "," + name + ")";
    }

    @Override
    public void accept(OpcodeVisitor v) {
	v.visit(this);
    }

    @Override
    public boolean isIdentity() {
	return false;
    }
}
