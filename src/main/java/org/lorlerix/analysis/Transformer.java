package org.lorlerix.analysis;

/**
 * The transfer function of a node: maps the state before the node to the state after it.
 */
public interface Transformer<T extends AnalysisState> {
    /**
     * AnalysisNode holds its transformer raw, so T is not checked there.
     */
    T transform(T state);
}
