package via;

/**
 * A flow function of the solver. The solver calls relax, which sets lhs from rhs and returns 1 when
 * lhs changed and 0 otherwise; node functions write it as compare.
 */
abstract class FlowFunction {

    public byte relax(FlowValue lhs, FlowValue rhs) {
        return compare(lhs, rhs);
    }

    /**
     * Subclasses must override compare or relax. The default throws, naming this function by its
     * toString.
     */
    public byte compare(FlowValue lhs, FlowValue rhs) {
        throw new UnsupportedOperationException(toString());
    }
}
