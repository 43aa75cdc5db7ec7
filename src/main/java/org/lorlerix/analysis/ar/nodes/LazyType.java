package org.lorlerix.analysis.ar.nodes;

/**
 * A type that stands in for another until it is ready to be analyzed.
 */
public interface LazyType {
    /**
     * The type this one stands for; analysis of that type waits until isReady is true.
     */
    ARType getWrapped();

    /**
     * True once the analysis may treat the wrapped type as analyzed.
     */
    boolean isReady();
}
