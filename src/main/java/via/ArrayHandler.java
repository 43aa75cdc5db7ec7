package via;

/**
 * Answers for the methods of array types.
 */
public final class ArrayHandler implements Handler {

    @Override
    public boolean isLeaf(CallGraphNode x) {
        // Every method declared on an array class counts as a leaf.
        return x.method.method.getDeclaringClass().isArrayClass();
    }
}
