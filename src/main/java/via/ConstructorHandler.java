/*
 * Claims as leaves only the nodes whose method is a constructor.
 */
package via;

/**
 * Answers for constructors.
 */
public final class ConstructorHandler implements Handler {

    @Override
    public boolean isLeaf(CallGraphNode x) {
        return x.method.method.isInit();
    }
}
