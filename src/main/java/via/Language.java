package via;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.plexus.util.FileUtils;

import lorlerix.analysis.vulnerabilities.validation.PreAnalysisValidator;

/**
 * Languages recognised from a path by its file name or extension.
 */
public enum Language {
    Java,
    Javascript,
    CSharp,
    Python,
    C
    ;

    private static final Map<String, Language> extensionMap;
    private static final Map<String, Language> fileNameMap;

    static {
        extensionMap = new HashMap<>();
        fileNameMap = new HashMap<>();

        register(Java, PreAnalysisValidator.JAVA_EXTENSIONS);
        register(CSharp, PreAnalysisValidator.DOTNET_EXTENSIONS);
        register(C, "c");

        // Registered after the others, so an extension also in an earlier list maps to Javascript.
        register(Javascript, PreAnalysisValidator.JS_EXTENSIONS);

        fileNameMap.put("package.json", Javascript);
        fileNameMap.put("requirements.txt", Python);
        fileNameMap.put("setup.py", Python);
    }

    private static void register(Language language, String... extensions) {
        for (String extension : extensions) {
            extensionMap.put(extension, language);
        }
    }

    /**
     * Detects the scanned project language based on the given appPath, by its file name or extension.
     * @param appPath path of the scanned application
     * @return One of the supported languages if the type was detected, or null if it wasn't.
     */
    public static Language detect(String appPath) {
        if (appPath == null) {
            return null;
        }

        String fileName = new File(appPath).getName().toLowerCase();

        // Exact file names win over extensions, so package.json maps to Javascript instead of by
        // its json extension.
        if (fileNameMap.containsKey(fileName)) {
            return fileNameMap.get(fileName);
        }

        // Lowercased so that .JAVA and .java match; an unknown or absent extension yields null.
        String extension = FileUtils.extension(appPath).toLowerCase();

        return extensionMap.getOrDefault(extension, null);

    }
}
