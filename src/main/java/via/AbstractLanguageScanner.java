/*
 * Base for language scanners. configure reads the app path and mode from the scan configuration
 * through PreAnalysisValidator, and subclasses read them back, so configure must run before
 * isValid.
 */
package via;

import java.io.File;
import java.util.Map;

import lorlerix.analysis.vulnerabilities.validation.PreAnalysisValidator;

public abstract class AbstractLanguageScanner implements LanguageScanner {
    protected String appPath;
    private Integer euaMode;

    @Override
    public final void configure(Map<String, Object> scanConfig) {
        this.appPath = PreAnalysisValidator.getAppPath(scanConfig);
        this.euaMode = PreAnalysisValidator.getEuaMode(scanConfig);
    }

    protected final File getAppFile() {
        return new File(appPath);
    }

    protected final Integer getEuaMode() {
        return euaMode;
    }
}
