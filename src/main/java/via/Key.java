/*
 * Base for lookup keys: a public, mutable value string plus a copy() contract.
 */
package via;

public abstract class Key {

  public String value;

  public Key(String value) {
    this.value = value;
  }

  public abstract Key copy();

}
