package via;

/** a collection of AST nodes for later addition; is append-only */
public class SegmentList {
    /** the first statement of the segment; null if the segment is empty */
    public Expression head = null;

    /** the last statement of the segment; null if the segment is empty */
    public Expression tail = null;

    /**
     * Links the previous tail to the new head, so appended pieces form one chain; tail must be the
     * end reached from head.
     */
    public final void append(Expression head, Expression tail) {
        if (this.head == null) this.head = head;
        else this.tail.setNext(head);
        this.tail = tail;
    }

    /** determine whether this segment contains any statements */
    public final boolean isEmpty() {
        boolean headNull = head == null;
        boolean tailNull = tail == null;
        // Head and tail are either both set or both null.
        assert headNull == tailNull;
        return headNull;
    }
}
