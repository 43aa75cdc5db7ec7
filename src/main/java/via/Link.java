/*
 * Immutable chain element: each link points to a parent link and an Entry, and carries five int
 * fields fixed at construction.
 */
package via;

final class Link {

    final Link parent;
    final int depth;
    final int low;
    final int high;
    final int weight;
    final int rank;
    final Entry entry;

    Link(Link parent, int low, int high, int weight, Entry entry, int count, int hash) {

        this.parent = parent;
        this.depth = low;
        this.low = high;
        this.high = weight;
        this.weight = count;
        this.rank = hash;
        this.entry = entry;
    }
}
