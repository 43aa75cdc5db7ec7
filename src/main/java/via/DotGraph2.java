/*
 * Pairs DOT graph text with the set of files it covers; equality and hashing use both fields.
 */
package via;

import java.io.File;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

public final class DotGraph2 {
    public final String dot;
    public final Set<File> files;

    public DotGraph2(String dot, Set<File> files) {
        this.dot = dot;
        this.files = files;
    }

    public static DotGraph2 emptyGraph() {
        // The empty graph is valid DOT with no nodes, and its file set is the unmodifiable
        // Collections.emptySet.
        return new DotGraph2("digraph {}", Collections.emptySet());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof DotGraph2)) return false;
        var other = (DotGraph2) obj;
        return Objects.equals(this.dot, other.dot)
                && Objects.equals(this.files, other.files);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(dot, files);
    }
}
