/*
 * A byte-array stream whose write and writeTo overrides do nothing, so its buffer stays empty and
 * every byte written to it is dropped.
 */
package via;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

final class DiscardingOutputStream extends ByteArrayOutputStream {
    @Override
    public void write(final int b) {
        // ignored
    }
    @Override
    public void write(final byte[] b, final int off, final int len) {
        // ignored
    }
    @Override
    public void writeTo(final OutputStream out) {
        // ignored
    }
}
