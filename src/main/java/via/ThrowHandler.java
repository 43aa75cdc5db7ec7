/*
 * Treats a call graph node as a leaf exactly when its method declares at least one thrown
 * exception.
 */
package via;

/**
 * Answers for methods that declare the exceptions they throw.
 */
public final class ThrowHandler implements Handler {

    @Override
    public boolean isLeaf(CallGraphNode x) {
        return hasDeclaredExceptions(x);
    }

    private static boolean hasDeclaredExceptions(CallGraphNode x) {
        try {
            com.ibm.wala.types.TypeReference[] exceptions = x.method.method.getDeclaredExceptions();
            return exceptions != null && exceptions.length > 0;
        } catch (com.ibm.wala.shrike.shrikeCT.InvalidClassFileException e) {
            return false;
        }
    }
}
