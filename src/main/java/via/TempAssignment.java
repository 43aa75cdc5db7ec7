package via;

/**
 * An identifier bound to a member expression, built from an assignment of a
 * member expression to an identifier.
 */
public final class TempAssignment extends Identifier2 {
    public final MemberExpression2 temp;

    /**
     * Only accepts an identifier assigned a member expression, as in "x = a.b". Any other shape
     * throws.
     */
    public static TempAssignment fromAssignment(Assignment2 assignment) {
        Node2 lhs = assignment.left;
        Node2 rhs = assignment.right;

        if (lhs instanceof Identifier2 && rhs instanceof MemberExpression2) {
            Identifier2 id = (Identifier2) lhs;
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
