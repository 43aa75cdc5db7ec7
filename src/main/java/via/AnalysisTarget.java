/*
 * Base for a language-specific target: it holds root and work paths plus public settings, and each
 * subclass turns dependencies and always-included files into a DotGraph2.
 */
package via;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.lorlerix.agent.api.model.DependencyInfo;

public abstract class AnalysisTarget {
    protected Path rootPath;
    protected Path workPath;

    public Set<Path> applicationFiles;
    public int maxDepth;
    public Path outputPath;

    public final Path getRootPath() {
        return rootPath;
    }

    public void setRootPath(Path rootPath) {
        this.rootPath = rootPath;
    }

    public final Path getWorkPath() {
        return workPath;
    }

    public void setWorkPath(Path workPath) {
        this.workPath = workPath;
    }

    /**
     * GraphRefinement reads applicationFiles and getRootPath from the target when it refines the
     * graph this produces.
     */
    public abstract DotGraph2 analyze(Set<DependencyInfo> dependencies, Set<File> alwaysPaths);


}
