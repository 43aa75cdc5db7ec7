package via;

/**
 * Makes the abstract objects of a call graph construction (WALA's InstanceKeyFactory).
 */
public interface ArgumentProvider {

    /** The object made at an allocation site. */
    RouteArgument create(CallGraphNode3 node, CallGraphEdge edge);

    /** The array of the given dimension made at a multi-dimensional array allocation. */
    RouteArgument create(CallGraphNode3 node, CallGraphEdge edge, int index);

    /** A constant. */
    <T> RouteArgument create(TypeReferences typeRef, T value);

    /** The exception an instruction may throw. */
    RouteArgument create(CallGraphNode3 node, IndexedCallSite callSite, TypeReferences typeRef);

    /** An object describing a type, such as a Class object. */
    RouteArgument create(Object value, TypeReferences typeRef);
}
