package via;

/**
 * An error that stops a parse (Rhino's EvaluatorException).
 */
public final class VisitResult extends RuntimeException {
}
