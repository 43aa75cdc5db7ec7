package via;

/**
 * Answers for the methods of classes of the given hierarchy.
 */
public final class HierarchyHandler implements Handler {

    private final ClassRepository repository;

    public HierarchyHandler(ClassRepository repository) {
        this.repository = repository;
    }

    @Override
    public boolean isLeaf(CallGraphNode x) {
        // A node is a leaf exactly when its declaring class resolves in this repository's
        // hierarchy.
        return repository.cha.lookupClass(x.method.method.getDeclaringClass().getReference()) != null;
    }
}
