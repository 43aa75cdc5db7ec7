package via;

import java.util.Arrays;

/**
 * A table of a class-file writer: an int-keyed hash table (a method's labels, branch offset to
 * target offset) and the items of the class's constant pool (class names, strings, member refs)
 * with their tags.
 */
final class TypeTable {

    /**
     * Marks an empty slot; a lookup probes slot by slot until it meets one.
     */
    private static final int FREE = -1;
    private static final byte CONSTANT_CLASS = 7;

    /**
     * The keys by slot; -1 marks a free slot and -2 a removed one.
     */
    int[] entries = new int[16];
    private int[] values = new int[16];
    int size;

    private Object[] items = new Object[16];
    private byte[] tags = new byte[16];
    /**
     * Pool index 0 is never used, as in a class file; items start at 1.
     */
    private int itemCount = 1;

    TypeTable() {
        // Every slot starts free; zero-filled slots would read as key 0 each.
        Arrays.fill(entries, FREE);
    }

    /**
     * The value of the key, or missing when the table has none.
     */
    int lookup(int key, int missing) {
        // floorMod keeps negative keys in range: key -3 in 16 slots starts at slot 13.
        int slot = Math.floorMod(key, entries.length);
        // A removed slot (-2) is not free, so the probe runs past it; after one full pass the
        // lookup gives up.
        for (int i = 0; i < entries.length && entries[slot] != FREE; i++) {
            if (entries[slot] == key) {
                return values[slot];
            }
            slot = (slot + 1) % entries.length;
        }
        return missing;
    }

    /**
     * The constant pool item at the index: a class name or string, or a MemberRef.
     */
    Object get(int index) {
        return items[index];
    }

    byte tagAt(int index) {
        return tags[index];
    }

    /**
     * The index of the class constant of the name (an internal name, or a descriptor for arrays),
     * added when the pool has none.
     */
    int classIndex(String name) {
        // Linear search; only class items count, so a string item with the same text is not
        // reused.
        for (int i = 1; i < itemCount; i++) {
            if (tags[i] == CONSTANT_CLASS && name.equals(items[i])) {
                return i;
            }
        }
        // Both arrays grow together so an index's item and tag stay in step.
        if (itemCount == items.length) {
            items = Arrays.copyOf(items, itemCount * 2);
            tags = Arrays.copyOf(tags, itemCount * 2);
        }
        items[itemCount] = name;
        tags[itemCount] = CONSTANT_CLASS;
        return itemCount++;
    }
}
