/*
 * Bundle of everything GraphPruner.refineGraph needs, held in final fields; GraphRefinement fills
 * it and refineGraph reads the package-private fields directly.
 */
package via;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.api.model.DependencyInfo;

import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

public final class RefinementInput {
    final DotGraph graph;
    final Set<Path> applicationFiles;
    /**
     * GraphRefinement passes the key set of vulnerableElements here, so both fields describe the
     * same files.
     */
    final Set<Path> vulnerableFiles;
    final Map<Path, Collection<VulnerableElement>> vulnerableElements;
    /**
     * Files whose incoming edges refineGraph lets the strategy try to remove.
     */
    final Set<Path> indexFiles;
    final RefinementStrategy strategy;
    final Path rootPath;
    final Set<DependencyInfo> dependencies;

    public RefinementInput(DotGraph graph, Set<Path> applicationFiles, Set<Path> vulnerableFiles,
                           Map<Path, Collection<VulnerableElement>> vulnerableElements, Set<Path> indexFiles,
                           RefinementStrategy strategy,
                           Path rootPath,
                           Set<DependencyInfo> dependencies) {
        this.graph = graph;
        this.applicationFiles = applicationFiles;
        this.vulnerableFiles = vulnerableFiles;
        this.vulnerableElements = vulnerableElements;
        this.indexFiles = indexFiles;
        this.strategy = strategy;
        this.rootPath = rootPath;
        this.dependencies = dependencies;
    }
}
