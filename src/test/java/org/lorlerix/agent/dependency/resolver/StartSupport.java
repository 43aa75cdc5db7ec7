package org.lorlerix.agent.dependency.resolver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.config.FSAConfigurationManager;

/**
 * Resolves a folder as the start does: the configuration from a properties file, the resolvers
 * from the registry.
 */
public final class StartSupport {

    private StartSupport() {
    }

    public static List<AgentProjectInfo> resolve(Path dir, String... properties) throws IOException {
        Path config = Files.createTempFile("agent", ".config");
        Files.write(config, String.join("\n", properties).getBytes());
        FSAConfigurationManager configuration = new FSAConfigurationManager(config.toFile(), Collections.singletonList(dir.toString()));
        return new DependencyResolutionService(configuration.getPropertiesMap()).resolveDependencies(Collections.singletonList(dir.toString()))
                .stream().flatMap(result -> result.getResolvedProjects().keySet().stream()).collect(Collectors.toList());
    }

    /**
     * The tree as "name@version" lines, children indented by two spaces.
     */
    public static String tree(List<DependencyInfo> dependencies) {
        StringBuilder out = new StringBuilder();
        append(out, dependencies, "");
        return out.toString();
    }

    private static void append(StringBuilder out, List<DependencyInfo> dependencies, String indent) {
        dependencies.stream().sorted((a, b) -> a.getArtifactId().compareTo(b.getArtifactId())).forEach(dependency -> {
            out.append(indent).append(dependency.getArtifactId()).append('@').append(dependency.getVersion()).append('\n');
            append(out, dependency.getChildren(), indent + "  ");
        });
    }

    public static Path write(Path file, String content) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.write(file, content.getBytes());
    }
}
