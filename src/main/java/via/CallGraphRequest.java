package via;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Describes one edge-removal check: the files to analyze, the source file and where dependencies
 * live.
 */
public final class CallGraphRequest {
    /**
     * Files being visited
     */
    final Set<Path> visitedFiles;

    /**
     * The current source file (what we are trying to remove an edge from)
     */
    public final Path sourceFile;

    /**
     * The root path
     */
    public final Path rootPath;

    /**
     * all the jars and dependencies directories. All normalized by taking their parents.
     */
    public final Set<Path> dependencyPaths;

    public CallGraphRequest(Set<Path> visitedFiles, Path sourceFile, Path rootPath, Set<Path> dependencyPaths) {
        this.visitedFiles = visitedFiles;
        this.sourceFile = sourceFile;
        this.rootPath = rootPath;
        this.dependencyPaths = dependencyPaths;
    }

    /**
     * Predicate to filter source files
     */
    public final Predicate<File> fileFilter() {
        // Absolute files are compared, so relative visited paths match absolute candidates
        // resolved against the working directory.
        Set<File> fileFilter = visitedFiles.stream().map(Path::toFile).map(File::getAbsoluteFile).collect(Collectors.toSet());
        return fileFilter::contains;
    }
}
