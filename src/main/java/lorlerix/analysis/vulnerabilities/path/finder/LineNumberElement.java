package lorlerix.analysis.vulnerabilities.path.finder;

import java.io.File;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Lines of a source file (0 to Integer.MAX_VALUE: the whole file) and the names of the functions they
 * hold, which a path of the call graph starts or ends at.
 */
@Getter
@EqualsAndHashCode
@ToString
public final class LineNumberElement {
    public final File fileName;
    /**
     * Both bounds are inclusive. Equality also covers the names, so the set must not change while
     * this element sits in a set.
     */
    public final int startline;
    public final int endLine;
    private final Set<String> elements;

    public LineNumberElement(File fileName, int startline, int endLine, Set<String> elements) {
        this.fileName = fileName;
        this.startline = startline;
        this.endLine = endLine;
        this.elements = elements;
    }
}
