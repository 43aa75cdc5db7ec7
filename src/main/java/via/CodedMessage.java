package via;

import java.util.Objects;

import lorlerix.analysis.utils.MessageCode;

/** Represents a scan log message, including an optional code and a detail. */
public final class CodedMessage {

  private final String text;
  private String detail;
  public MessageCode code;

  public CodedMessage(String text) {
    this.text = text;
  }

  public CodedMessage(String text, MessageCode code, String detail) {
    this(text);
    this.code = code;
    this.detail = detail;
  }

  /**
   * Returns a String that formats the code and detail of this object.
   *
   * @return String representing this object
   */
  public final String formatMessage() {
    var code = "";
    if (hasCode()) {
      code = this.code.toString();
    }
    // Without a code the result starts with a space; a null detail prints as "null".
    return String.format("%s %s", code, this.detail);
  }

  public final MessageCode getCode() {
    return code;
  }

  /**
   * Returns a human-readable String that represents this object.
   *
   * @return the human-readable String representing this object
   */
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    if (hasCode()) {
      sb.append(code.toString());
    }
    // The separator is appended even when there is no code.
    sb.append(", ").append(text);
    return sb.toString();
  }

  /**
   * Return true if (and only if) the passed message is equal to this one.
   *
   * @param o the passed object whose equality is to be tested
   * @return true if (and only if) this object is equal to the passed object
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CodedMessage that = (CodedMessage) o;
    // Code is compared by identity, which suits enum constants.
    return Objects.equals(text, that.text)
        && Objects.equals(detail, that.detail)
        && code == that.code;
  }

  /**
   * Return the hash code for this object.
   *
   * @return the hash code for this object
   */
  @Override
  public final int hashCode() {
    return Objects.hash(text, detail, code);
  }

  /**
   * Return true if (and only if) this object has a message code.
   *
   * @return true if (and only if) this object has a message code
   */
  public final boolean hasCode() {
    return this.code != null;
  }
}
