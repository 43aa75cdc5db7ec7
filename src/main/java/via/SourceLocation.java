package via;

import java.net.URL;

/**
 * Where code lies in its source file: the URL and the first and last line (WALA's Position).
 */
public final class SourceLocation {
    private final URL url;
    private final int startLine;
    private final int endLine;

    /**
     * Lines are kept as given; nothing checks startLine <= endLine.
     */
    public SourceLocation(URL url, int startLine, int endLine) {
        this.url = url;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public URL getUrl() {
        return url;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    @Override
    public String toString() {
        return url.getFile() + ":" + startLine + "-" + endLine;
    }
}
