/*
 * A key built from a value plus a suffix. Equality and hashing both use the two strings, so two
 * instances match only when both parts match.
 */
package via;

import com.google.common.base.Objects;

public final class CompositeKey
    extends Key {

  private String suffix;

  /**
   * Private, so copy() is the only way shown to create one.
   */
  private CompositeKey(String value, String suffix) {
    super(value);
    this.suffix = suffix;
  }

  @Override
  public final Key copy() {
    return new CompositeKey(this.value, this.suffix);
  }

  @Override
  public final boolean equals(Object that) {
    // A SimpleKey with the same value never equals a CompositeKey.
    if (that instanceof CompositeKey) {
      CompositeKey tmp = (CompositeKey) that;
      if (tmp.suffix.equals(this.suffix) && tmp.value.equals(this.value)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return Objects.hashCode(this.value, this.suffix);
  }

}
