package lorlerix.analysis.rhino.babel.parser.gson;

import lombok.Getter;

/**
 * One entry of the line map NodeJsJavaScriptAST/javaScriptParser.js writes: a line of the transpiled
 * code and the line of the source it comes from.
 */
@Getter
public final class Mapping {
    /**
     * Boxed, so an entry missing a line reads as null, not 0.
     */
    private Integer generatedLine;
    private Integer originalLine;
}
