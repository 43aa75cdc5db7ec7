/*
 * Collects the SHA-1s of the dependencies whose group and artifact ids appear in a frameworks
 * file. readFrameworksFile fills a map from group id to artifact ids, and getFrameworkClasses
 * matches the dependencies against that map. The SHA-1 set is built once, on the first
 * getFrameworkClasses call, and then cached. The file must therefore be read before that first
 * call: entries read later, and the dependencies passed to later calls, do not change the cached
 * result.
 */
package lorlerix.analysis.server;

import java.io.BufferedReader;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;
import org.lorlerix.agent.api.model.DependencyInfo;

import via.StringSetHolder;

import lorlerix.analysis.utils.ViaLogger;

public class AnalysisFrameworkDependencies {

    public static final String FRAMEWORKS_DEBUG_LOG_FILENAME = "frameworks.txt";
    private static final ViaLogger viaLogger = ViaLogger.getInstance();

    /**
     * Group id to the artifact ids listed under it; repeated lines collapse into one set entry.
     */
    private final Map<String, Set<String>> frameworkGroupIdToArtifactId = new HashMap<>();

    /**
     * Null until the first getFrameworkClasses call, then holds the cached result for every later
     * call.
     */
    private StringSetHolder frameworkSha1s;

    public StringSetHolder getFrameworkClasses(Collection<DependencyInfo> dependencies) {
        if (frameworkSha1s == null)
            initializeFrameworkSha1s(dependencies);
        return frameworkSha1s;
    }

    private void initializeFrameworkSha1s(Collection<DependencyInfo> dependencies) {
        StringSetHolder result = new StringSetHolder();
        for (DependencyInfo dependency : dependencies) {
            // Both ids must match: a file line "a:b" selects a dependency with group a and
            // artifact b, but not one with group a and artifact c.
            if (frameworkGroupIdToArtifactId.containsKey(dependency.getGroupId())) {
                if (frameworkGroupIdToArtifactId.get(dependency.getGroupId()).contains(dependency.getArtifactId())) {
                    String sha1 = dependency.getSha1();
                    result.entries.add(sha1);
                }
            }
        }
        frameworkSha1s = result;
    }

    @SneakyThrows
    public void readFrameworksFile(File frameworksFile) {
        try (BufferedReader reader = Files.newBufferedReader(frameworksFile.toPath(), StandardCharsets.UTF_8)) {
            // each line is "groupId:artifactId"
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // Every line is logged to the frameworks debug file, blank ones included, before
                // it is filtered.
                viaLogger.log(line, FRAMEWORKS_DEBUG_LOG_FILENAME);
                if (StringUtils.isNotBlank(line)) {
                    // Each non-blank line needs at least one colon, or parts[1] throws; anything
                    // after a second colon is ignored. @SneakyThrows lets IOException from reading
                    // escape unchecked.
                    String[] parts = line.split(":");
                    String groupId = parts[0];
                    String artifactId = parts[1];

                    if (!frameworkGroupIdToArtifactId.containsKey(groupId))
                        frameworkGroupIdToArtifactId.put(groupId, new HashSet<>());
                    frameworkGroupIdToArtifactId.get(groupId).add(artifactId);
                }
            }
        }
    }


}
