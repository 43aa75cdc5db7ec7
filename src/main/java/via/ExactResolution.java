package via;

/**
 * The context of a callee that is analysed once per call site.
 */
public final class ExactResolution extends RouteResult {

    /**
     * The source carries the call site and the calling node.
     */
    public ExactResolution(ExactSource source) {
        super(source);
    }
}
