package via;

/**
 * A JavaScript function as code names it: by the call graph node that runs its declaration.
 */
public final class FunctionReference {
    private final CallGraphNode3 declaration;

    /**
     * The declaration is stored as given and is never replaced.
     */
    FunctionReference(CallGraphNode3 declaration) {
        this.declaration = declaration;
    }

    public CallGraphNode3 getDeclaration() {
        return declaration;
    }
}
