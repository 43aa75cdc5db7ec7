/*
 * Immutable snapshot of a SlotTable that keeps the table's parent, its head link and its slots
 * array itself; SlotTable.setSlot clones that array before writing while this snapshot still
 * shares it.
 */
package via;

final class Entry {

    final Entry parent;
    final int offset;
    final int length;
    final int lo;
    final int hi;
    final int count;
    final long[] bits;
    final Link tail;

    Entry(SlotTable table, int offset, int length, int lo, int hi, int count) {

        this.parent = table.parent;
        this.offset = offset;
        this.length = length;
        this.lo = lo;
        this.hi = hi;
        this.count = count;
        this.bits = table.slots;
        this.tail = table.head;
    }
}
