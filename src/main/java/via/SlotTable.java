/*
 * Holds packed long slots along with a source, a head link and a parent Entry.
 */
package via;

final class SlotTable {

    boolean shared;
    Source2 source;
    int count;
    int index;
    long[] slots;
    Link head;
    Entry parent;

    final int getHigh(int i) {

        return (int)(this.slots[i] >>> 32);
    }

    final void setSlot(int i, int low, int high) {

        if(this.parent != null && this.parent.bits == this.slots) {
            this.slots = (long[])this.slots.clone();
        }
        // high fills the upper 32 bits, and low is masked so a negative value does not
        // sign-extend: low -1 with high 2 gives 0x00000002FFFFFFFF.
        this.slots[i] = (long)high << 32 | (long)low & 4294967295L;
    }
}
