/*
 * Tells whether a call graph node stands for a function or a whole file.
 */
package via;

public enum NodeType {
    Function,
    File
}
