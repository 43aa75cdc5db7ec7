/*
 * Looks up a type's node in the class hierarchy and wraps it as an argument; the request's typed
 * flag decides whether a constant keeps its value.
 */
package via;

/**
 * Makes the abstract objects that are not allocated by the program: thrown exceptions and type
 * descriptions.
 */
public final class ArgumentFactory {

    private final AnalysisRequest context;
    private final ClassRepository hierarchy;

    public ArgumentFactory(AnalysisRequest context, ClassRepository hierarchy) {
        this.context = context;
        this.hierarchy = hierarchy;
    }

    public RouteArgument create(CallGraphNode3 node, IndexedCallSite callSite, TypeReferences typeRef) {
        // Yields null when the hierarchy has no node for the type.
        SourceNode type = hierarchy.findNode(typeRef);
        return type == null ? null : new UntypedArgument(type);
    }

    public RouteArgument create(Object value, TypeReferences typeRef) {
        SourceNode type = hierarchy.findNode(typeRef);
        // With typed set, the value travels with its type; otherwise the value is dropped and only
        // the type is kept.
        return type == null ? null : context.typed ? new TypedArgument<>(value, type) : new UntypedArgument(type);
    }
}
