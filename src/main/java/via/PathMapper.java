package via;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * The graph pruner of the JavaScript file graph, whose vertices are canonical file paths. Index files
 * (index.js and the like, which mostly re-export a package's modules) are the ones whose incoming edges
 * the refinement may remove.
 */
public final class PathMapper extends GraphPruner {

    @Override
    public Set<Path> collectIndexFiles(DotGraph graph) {
        Set<Path> indexFiles = new HashSet<>();
        for (StringNode node : graph.vertexSet()) {
            // Vertices whose value parsePath can't turn into a path are skipped.
            Path path = parsePath(node.getValue());
            // The base name drops the extension, so index.js, index.mjs and a bare "index" all
            // count; a root path has no file name.
            if (path != null && path.getFileName() != null
                    && "index".equals(FilenameUtils.getBaseName(path.getFileName().toString()))) {
                indexFiles.add(path);
            }
        }
        return indexFiles;
    }

    @Override
    protected Path normalizePath(Path p) {
        // Relative parts resolve against the working directory and "." and ".." are removed;
        // symbolic links are kept.
        return p.toAbsolutePath().normalize();
    }
}
