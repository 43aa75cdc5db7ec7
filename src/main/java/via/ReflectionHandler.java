package via;

/**
 * Answers for the methods of the reflection API.
 */
public final class ReflectionHandler implements Handler {

    @Override
    public boolean isLeaf(CallGraphNode x) {
        // Only classes directly in java.lang.reflect match; subpackages and unnamed packages do
        // not.
        return x.method.method.getDeclaringClass().getName().getPackage() != null && x.method.method.getDeclaringClass().getName().getPackage().toString().equals("java/lang/reflect");
    }
}
