/*
 * Call graph node identified by file, node type and line range; RefinementStrategy reads its
 * fields directly and keeps an edge when any node is flagged missing.
 */
package via;

import java.nio.file.Path;
import java.util.Objects;

public final class CallGraphNode2 {

    Path filePath;
    NodeType type;
    int startLine;
    int endLine;
    /**
     * Left out of equals and hashCode, so two nodes differing only in this flag are equal and a
     * set keeps just one of them.
     */
    public boolean missing = false;

    public CallGraphNode2(Path filePath, NodeType type, int startLine, int endLine) {
        this.filePath = filePath;
        this.type = type;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public final boolean isMissing() {
        return missing;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallGraphNode2 that = (CallGraphNode2) o;
        return startLine == that.startLine && endLine == that.endLine && Objects.equals(filePath, that.filePath) && type == that.type;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(filePath, type, startLine, endLine);
    }

    @Override
    public final String toString() {
        return "CallGraphNode{" + "filePath=" + filePath + ", type=" + type + ", startLine=" + startLine + ", endLine=" + endLine + '}';
    }

}
