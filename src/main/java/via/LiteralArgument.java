package via;

/**
 * A constant a variable holds, such as a string (WALA's ConstantKey).
 */
public final class LiteralArgument implements RouteArgument {

    public final Object value;
    private final SourceNode node;

    /**
     * Both values are kept as given. Nothing is copied or converted here.
     */
    public LiteralArgument(Object value, SourceNode node) {
        this.value = value;
        this.node = node;
    }

    @Override
    public SourceNode getNode() {
        return node;
    }
}
