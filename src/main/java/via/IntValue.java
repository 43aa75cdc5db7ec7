package via;

/** Wraps an int value. */
public final class IntValue implements Node3 {
  /**
   * Immutable int carried as a node.
   */
  public final int value;

  public IntValue(int intValue) {
    value = intValue;
  }
}
