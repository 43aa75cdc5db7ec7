/*
 * A TextNode with no added state; it keeps TextNode's final accept and its empty children.
 */
package via;

public final class NamedNode extends TextNode {
}
