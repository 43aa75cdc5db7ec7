package via;

import java.io.File;
import java.io.IOException;

import com.ibm.wala.core.util.config.AnalysisScopeReader;

/**
 * Reads an analysis scope from a scope file as CallGraphExporter.writeClasspath writes it. Without
 * an exclusions file, the JDK's internal and GUI packages (WALA's standard Java exclusions) are left
 * out, so that call graphs over the whole JDK stay small.
 */
public final class ScopeBuilder {

    private ScopeBuilder() {
    }

    private static final String DEFAULT_EXCLUSIONS = "Java60RegressionExclusions.txt";

    /**
     * Failures reading either file reach the caller as IOException.
     */
    public static AnalysisScope build(String scopeFile, String exclusionsFile, ClassLoader loader) throws IOException {
        // A null exclusions file selects the default list; any other name is used as given.
        return new AnalysisScope(AnalysisScopeReader.instance.readJavaScope(scopeFile,
                new File(exclusionsFile == null ? DEFAULT_EXCLUSIONS : exclusionsFile), loader));
    }
}
