package via;

/**
 * A listener for intermediate analysis results
 */
public interface Observer<V> {
    /**
     * To be called whenever information has flowed through the analysis
     */
    void onUpdate(Expression node, ScopedValueStore<V> stateIn, ScopedValueStore<V> stateOut, int iteration);

    /**
     * To be called whenever all states should be set to fresh copies.
     */
    void onReset();

    /**
     * Registers a listener that takes an iteration number paired with a state.
     */
    void addListener(Pair3<Integer, ScopedValueStore<V>> k);
}
