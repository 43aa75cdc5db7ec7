package via;

/**
 * An identifier bound to a member expression, built from an assignment of a
 * member expression to an identifier.
 */
public final class TempAssignment extends TextNode {
    public final MemberExpression2 temp;

    /**
     * Only accepts an identifier assigned a member expression, as in "x = a.b". Any other shape
     * throws.
     */
    public static TempAssignment fromAssignment(BinaryNode assignment) {
        Expression lhs = assignment.left;
        Expression rhs = assignment.right;

        if (lhs instanceof TextNode && rhs instanceof MemberExpression2) {
            TextNode id = (TextNode) lhs;
            MemberExpression2 mx = (MemberExpression2) rhs;
            return new TempAssignment(id.getText(), mx);
        }

        throw new UnsupportedOperationException("Given assignment is not a temp-assignment");
    }

    private TempAssignment(String text, MemberExpression2 member) {
        super(text);
        this.temp = member;
    }
}
