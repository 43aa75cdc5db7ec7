/*
 * Fallback scanner that accepts any configuration and always reports valid, yet still returns a
 * fixed message saying the language could not be determined.
 */
package via;

import java.util.Map;

public final class UnknownLanguageScanner implements LanguageScanner {

    private UnknownLanguageScanner() {}

    @Override
    public final boolean isValid() {
        return true;
    }

    @Override
    public final void configure(Map<String, Object> scanConfig) {
        // method intentionally left blank
    }

    @Override
    public final String getErrorMessage() {
        return "Could not determine scanned language according to supplied appPath.";
    }
}
