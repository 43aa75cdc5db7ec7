/*
 * Serializable token with a fixed kind, index, size and completeness. loaded and data are
 * transient, so serialization skips them, and volatile, so writes are visible across threads.
 */
package via;

import java.io.Serializable;

final class Token2 implements Serializable {

    final int kind;
    final int index;
    final int size;
    final boolean complete;
    transient volatile boolean loaded;
    transient volatile byte[] data;

    Token2(int kind, int index, int size, boolean complete) {

        this.kind = kind;
        this.index = index;
        this.size = size;
        this.complete = complete;
    }
}
