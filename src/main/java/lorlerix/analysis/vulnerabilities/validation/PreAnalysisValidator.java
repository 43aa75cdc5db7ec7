package lorlerix.analysis.vulnerabilities.validation;

import java.util.Map;

/**
 * What the checks run before an analysis read from the scan configuration, and the file extensions
 * that tell an application's language.
 */
public final class PreAnalysisValidator {

    public static final String APP_PATH = "appPath";
    public static final String EUA_MODE = "euaMode";

    /**
     * Extensions are listed without a dot, for example "jar" and not ".jar".
     */
    public static final String[] JAVA_EXTENSIONS = {"jar", "war", "ear", "zip", "class"};
    public static final String[] DOTNET_EXTENSIONS = {"dll", "exe", "csproj", "sln"};
    public static final String[] JS_EXTENSIONS = {"js", "jsx", "mjs", "ts", "tsx"};

    private PreAnalysisValidator() {
    }

    public static String getAppPath(Map<String, Object> scanConfig) {
        Object appPath = scanConfig.get(APP_PATH);
        // Any value is read through toString; a missing key gives null.
        return appPath == null ? null : appPath.toString();
    }

    /**
     * The analysis level (AnalysisLevel.level) configured for the scan, or null.
     */
    public static Integer getEuaMode(Map<String, Object> scanConfig) {
        Object euaMode = scanConfig.get(EUA_MODE);
        if (euaMode == null) {
            return null;
        }
        try {
            // intValue truncates numbers (2.7 gives 2), and strings are trimmed, so " 3 " gives 3.
            return euaMode instanceof Number ? ((Number) euaMode).intValue() : Integer.valueOf(euaMode.toString().trim());
        } catch (NumberFormatException e) {
            // Rethrown with the key and the value that failed, for example euaMode: high.
            throw new NumberFormatException("the " + EUA_MODE + " setting is not a number: " + euaMode);
        }
    }
}
