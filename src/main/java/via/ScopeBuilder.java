package via;

import java.io.File;
import java.io.IOException;

import com.ibm.wala.core.util.config.AnalysisScopeReader;

/**
 * Reads an analysis scope from a scope file as CallGraphExporter.writeClasspath writes it.
 */
public final class ScopeBuilder {

    private ScopeBuilder() {
    }

    public static AnalysisScope build(String scopeFile, String exclusionsFile, ClassLoader loader) throws IOException {
        return new AnalysisScope(AnalysisScopeReader.instance.readJavaScope(scopeFile,
                exclusionsFile == null ? null : new File(exclusionsFile), loader));
    }
}
