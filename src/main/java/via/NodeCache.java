package via;

/**
 * Cache slot of a source parser for the nodes it builds; parsed files are cached by the parser.
 */
final class NodeCache {
}
