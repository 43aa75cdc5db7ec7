package via;

/**
 * A value an SSA instruction uses, by its value number.
 */
public final class SsaOperand {

    public final int valueNumber;

    /**
     * Kept as given; nothing checks the number's range.
     */
    public SsaOperand(int valueNumber) {
        this.valueNumber = valueNumber;
    }
}
