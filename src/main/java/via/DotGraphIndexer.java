/*
 * Walks a directory and loads every regular file, whatever its extension, through a shared
 * DotGraphCache as a DOT graph, grouping each vertex's signature name under the artifact that the
 * vertex's label or the file's header points to.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

public final class DotGraphIndexer {

    // Maps each artifact referenced by the dot graphs under the directory to the signatures found for it.
    public final Map<ArtifactKey, Set<String>> indexDirectory(String directoryPath, DotGraphCache dotCache) throws IOException {
        Map<ArtifactKey, Set<String>> classToVulnIndices = new HashMap<>();
        try (Stream<Path> paths = Files.walk(Paths.get(directoryPath))) {
            paths
            .filter(Files::isRegularFile)
            .forEach(dotFile -> {
                try {
                    DotGraph graph = dotCache.loadGraph(dotFile.toString());
                    Set<StringNode> vertices = graph.vertexSet();
                    for (StringNode vertex : vertices) {
                        Path artifact;
                        String label = vertex.getValue();
                        if (label.contains("(")) {
                            // The text between the first ( and the last ) names the artifact; for
                            // a.B.m(lib.jar) that is lib.jar. An existing file of that name is
                            // used as is, else a sibling lib.jar.dot supplies its // Path: header,
                            // else the text itself becomes the path.
                            String className = label.substring(label.indexOf("(") + 1, label.lastIndexOf(")"));
                            File embeddedJar = new File(className);
                            String sourceParent = dotFile.toFile().getParent();
                            File vulJar = new File(sourceParent, className + ".dot");
                            if (embeddedJar.exists()) {
                                artifact =  embeddedJar.toPath();
                            } else if (vulJar.exists()){
                                artifact = DotGraphCache.readPathHeader(vulJar);
                            } else {
                                artifact = Paths.get(className);
                            }
                        } else {
                            // A label without a parenthesis falls back to this file's own header;
                            // when that header is missing the artifact is null and the vertex is
                            // skipped.
                            Path artifactVulPath = DotGraphCache.readPathHeader(dotFile.toFile());
                            artifact = artifactVulPath;
                        }

                        if (artifact != null) {
                            // ArtifactKey canonicalizes the path, so different spellings of one
                            // file share an entry.
                            ArtifactKey artifactKey = new ArtifactKey(artifact);
                            classToVulnIndices.putIfAbsent(artifactKey, new HashSet<String>());
                            classToVulnIndices.get(artifactKey).add(DotGraphCache.signatureName(vertex.getValue()));
                        }
                    }
                } catch (Exception e) {
                    // The first failure is logged and rethrown unchecked, which ends the walk and
                    // discards the partial index.
                    ViaLogger.getInstance().error(MessageCode.EUA170 + e.getMessage());
                    throw new RuntimeException(e);
                }
            });
        }
        return classToVulnIndices;
    }
}
