/*
 * Per-language precondition check; an implementation reports why it failed through
 * getErrorMessage.
 */
package via;

import java.util.Map;

public interface LanguageScanner {

    boolean isValid();

    void configure(Map<String, Object> scanConfig);

    String getErrorMessage();

}
