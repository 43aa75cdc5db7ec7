/*
 * String-valued node that registers itself in its owner's node map, keyed by its value, when it is
 * constructed. Equality and hashing use the value alone.
 */
package via;

import java.util.Objects;

/**
 * A string node that registers itself in its owning graph.
 */
public final class StringNode {

  private final String value;
  public final DotGraph owner;

  public StringNode(String value, DotGraph owner) {
    this.value = value;
    this.owner = owner;
    // Registration happens in the constructor, so owner must be non-null or construction throws
    // NullPointerException.
    this.owner.nodes.put(value, this);
  }

  public final String getValue() {
    return value;
  }

  public final String toQuotedString() {
    return "\"" + value + "\"";
  }

  /**
   * The owner is ignored here, so nodes with the same value in different graphs compare equal.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    StringNode that = (StringNode) o;
    return Objects.equals(value, that.value);
  }

  @Override
  public final int hashCode() {
    return value != null ? value.hashCode() : 0;
  }

  @Override
  public final String toString() {
    return "StringNode{" + "value='" + value + '\'' + '}';
  }
}
