package via;

/**
 * The conversion of a value from one type to another.
 */
public interface ConversionInstruction {

    /**
     * The type converted from.
     */
    String getSymbol();

    /**
     * The type converted to.
     */
    String getName();
}
