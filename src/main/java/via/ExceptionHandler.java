/*
 * A call graph node is a leaf when the class hierarchy reports its method's declaring class as a
 * subclass of Throwable.
 */
package via;

/**
 * Answers for the methods of exception classes.
 */
public final class ExceptionHandler implements Handler {

    @Override
    public boolean isLeaf(CallGraphNode x) {
        return x.method.method.getDeclaringClass().getClassHierarchy().isSubclassOf(x.method.method.getDeclaringClass(), x.method.method.getDeclaringClass().getClassHierarchy().lookupClass(com.ibm.wala.types.TypeReference.JavaLangThrowable));
    }
}
