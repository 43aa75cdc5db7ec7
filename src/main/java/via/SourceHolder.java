package via;

/**
 * A context value naming a class.
 */
public final class SourceHolder implements RouteValue {

    public final SourceNode node;

    /**
     * Holders compare by identity, even when they name the same class.
     */
    public SourceHolder(SourceNode node) {
        this.node = node;
    }
}
