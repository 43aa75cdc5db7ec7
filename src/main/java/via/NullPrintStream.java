/*
 * A PrintStream backed by a DiscardingOutputStream, so everything printed to it is dropped.
 */
package via;

import java.io.PrintStream;

public final class NullPrintStream extends PrintStream {

    public NullPrintStream() {
        super(new DiscardingOutputStream());
    }
}
