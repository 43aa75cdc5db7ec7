/*
 * A key made of a single string; it equals only another SimpleKey with an equal value.
 */
package via;

public final class SimpleKey
    extends Key {

  public SimpleKey(String value) {
    super(value);
  }

  @Override
  public final Key copy() {
    return new SimpleKey(this.value);
  }

  @Override
  public final boolean equals(Object that) {
    if (that instanceof SimpleKey) {
      // A null value throws NullPointerException here and in hashCode.
      return this.value.equals(((SimpleKey) that).value);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return value.hashCode();
  }

}
