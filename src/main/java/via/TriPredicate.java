package via;

/** Similar to a Predicate, but with three operands. */
@FunctionalInterface
public interface TriPredicate<P1, P2, P3> {
  /**
   * Returns whether the three operands satisfy the condition.
   */
  boolean test(P1 first, P2 second, P3 third);
}
