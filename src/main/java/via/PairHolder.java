/*
 * Mutable pair of same-typed values whose string form shows only the first value.
 */
package via;

public final class PairHolder<T> {
  public T first;
  public T second;

  public PairHolder(T first) {
    this.first = first;
  }

  public PairHolder(T first, T second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public String toString() {
    // Throws NullPointerException when first is null.
    return this.first.toString();
  }
}
