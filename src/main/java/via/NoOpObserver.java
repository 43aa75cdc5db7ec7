/*
 * Observer whose methods all do nothing, for analyses that need no listener for intermediate
 * results.
 */
package via;

public final class NoOpObserver<V> implements Observer<V> {

	@Override
	public void onUpdate(Expression node, ScopedValueStore<V> stateIn, ScopedValueStore<V> stateOut,
                         int iteration) {}

	@Override
	public void onReset() {}

	@Override
	public void addListener(Pair3<Integer, ScopedValueStore<V>> k) {}
}
