/*
 * Base visitor with one visit overload per node class, typed by a result T and an argument R. By
 * default every specific overload upcasts its node and calls visit(Expression), which throws
 * UnsupportedOperationException, so a subclass must override the overload for each node kind it
 * can meet. Nodes call back through their accept methods, which choose the overload from the
 * static type of this in the class that declares accept.
 */
package via;

public abstract class TypeVisitor<T, R> {

    public T visit(StubNode2 stubNode2, R arg) {
        // The cast is required: without it the call would pick this same overload again and
        // recurse without end.
        return visit((Expression) stubNode2, arg);
    }

    public T visit(DirectoryNode directoryNode, R arg) {
        return visit((Expression) directoryNode, arg);
    }

    public T visit(MethodNode methodNode, R arg) {
        return visit((Expression) methodNode, arg);
    }

    public T visit(ClassDeclaration node, R arg) {
        return visit((Expression) node, arg);
    }

    public T visit(BinaryNode binaryNode, R arg) {
        return visit((Expression) binaryNode, arg);
    }

    /**
     * This does not pass through visit(BinaryNode). BinaryExtNode.accept selects this overload, so
     * a visitor that overrides only visit(BinaryNode) still reaches the throwing fallback for a
     * BinaryExtNode.
     */
    public T visit(BinaryExtNode binaryExtNode, R arg) {
        return visit((Expression) binaryExtNode, arg);
    }

    public T visit(SymbolNode symbolNode, R arg) {
        return visit((Expression) symbolNode, arg);
    }

    public T visit(MethodInvocation2 methodInvocation2, R arg) {
        return visit((Expression) methodInvocation2, arg);
    }

    public T visit(UnaryNode unaryNode, R arg) {
        return visit((Expression) unaryNode, arg);
    }

    public T visit(TextNode textNode, R arg) {
        return visit((Expression) textNode, arg);
    }

    public T visit(ValueNode<?> valueNode, R arg) {
        return visit((Expression) valueNode, arg);
    }

    public T visit(ReturnStatement returnStatement, R arg) {
        return visit((Expression) returnStatement, arg);
    }

    public T visit(MemberExpression2 methodInvocation, R arg) {
        return visit((Expression) methodInvocation, arg);
    }

    public T visit(QualifiedSymbolNode qualifiedSymbolNode, R arg) {
        return visit((Expression) qualifiedSymbolNode, arg);
    }

    public T visit(EmptyNode emptyNode, R arg) {
        return visit((Expression) emptyNode, arg);
    }

    public T visit(WrapperNode wrapperNode, R arg) {
        return visit((Expression) wrapperNode, arg);
    }

    public T visit(UnpackArgument2 unpackArgument2, R arg) {
        return visit((Expression) unpackArgument2, arg);
    }

    /**
     * Common fallback for every default overload; override it to handle all node kinds without
     * their own override in one place instead of failing.
     */
    public T visit(Expression expression, R arg) {
        throw new UnsupportedOperationException();
    }

    public T visit(EmptyObjectNode emptyObjectNode, R arg) {
        return visit((Expression) emptyObjectNode, arg);
    }

    public T visit(TypeIdentifier2 typeIdentifier2, R arg) {
        return visit((Expression) typeIdentifier2, arg);
    }

    public T visit(SymbolTable symbolTable, R arg) {
        return visit((Expression) symbolTable, arg);
    }

    public T visit(CompoundNode compound, R arg) {
        return visit((Expression) compound, arg);
    }

    public T visit(SingleChildNode singleChildNode, R arg) {
        return visit((Expression) singleChildNode, arg);
    }
}
