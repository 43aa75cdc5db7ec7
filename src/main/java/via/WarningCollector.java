/*
 * Parser reporter that stores warnings and errors alike as deduplicated strings of the form
 * message: source@line: line text.
 */
package via;

import java.util.HashSet;
import java.util.Set;

final class WarningCollector implements ParserErrorReporter {
    Set<String> warnings = new HashSet<>();
    @Override
    public void warning(String message, String sourceName, int line, String lineSource,
        int lineOffset) {
      warnings.add(message + ": " + sourceName + "@" + line + ": " + lineSource);
    }
  
	@Override
	public ParserError error(String message, String sourceName, int line, String lineSource,
			int lineOffset) {
		warning(message, sourceName, line, lineSource, lineOffset);
		// No ParserError object is created; the error is kept only as a warning string.
		return null;
	}
}
