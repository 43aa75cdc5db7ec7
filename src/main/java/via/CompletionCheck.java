/*
 * Declares a single question: whether the implementer reports itself complete.
 */
package via;

public interface CompletionCheck {

    boolean isComplete();
}
