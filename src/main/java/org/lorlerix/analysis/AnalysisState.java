package org.lorlerix.analysis;

/**
 * An element of the analysis lattice: states are cloned before they change, joined at merge points
 * and compared to detect a fixed point.
 */
public abstract class AnalysisState {

    /**
     * Public, so callers can copy a state before join changes it.
     */
    @Override
    public abstract AnalysisState clone();

    /**
     * Changes this state in place.
     */
    public abstract void join(AnalysisState other);

    public abstract boolean isHigherOrEqualInLatticeThan(AnalysisState other);

    public abstract boolean isStrictlyHigherInLatticeThan(AnalysisState other);
}
