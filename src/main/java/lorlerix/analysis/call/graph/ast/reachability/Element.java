package lorlerix.analysis.call.graph.ast.reachability;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A function of a script ("lib/index.js:merge"; the script itself has no function part) with the lines
 * of the original source it spans.
 */
@EqualsAndHashCode
@ToString
public final class Element {
    /**
     * Two elements are equal only when name, startLine and endLine all match, which the sets of
     * elements rely on.
     */
    public final String name;
    public final Integer startLine;
    public final int endLine;

    public Element(String name, Integer startLine, int endLine) {
        this.name = name;
        this.startLine = startLine;
        this.endLine = endLine;
    }
}
