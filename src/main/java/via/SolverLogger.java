/*
 * Formats tagged messages and hands each finished line to a string consumer.
 */
package via;

import java.util.Arrays;
import java.util.function.Consumer;

public final class SolverLogger {
    private final Consumer< String > sink;

    public SolverLogger( Consumer< String > sink ) {
        this.sink = sink;
    }

    final void log( String tag, String format, Object... objects ) {
        Throwable ex = null;
        // A trailing Throwable is taken out of the format arguments, and its localized message is
        // appended on a new line; e.g. log("WARN", "x %s", "a", ex) gives "[WARN] x a" followed by
        // ex's message.
        if (objects.length > 0) {
            final Object lastArg =
                    objects[objects.length - 1];
            if (lastArg instanceof Throwable) {
                ex = ( Throwable ) lastArg;
                /* Trimming the trailing exception out of the array */
                objects = Arrays.copyOf(objects,
                        objects.length - 1);
            }
        }
        StringBuilder builder =
                new StringBuilder("[" + tag + "]");
        // The leading space separates the text from the tag; a specifier without a matching
        // argument makes String.format throw.
        builder.append(String.format(" " + format,
                objects));
        if (ex != null) {
            builder.append("\n")
                    .append(ex.getLocalizedMessage());
        }
        this.sink.accept(builder.toString());
    }

    public final void error( String format, Object... objects ) {
        this.log("ERROR", format, objects);
    }
}
