package org.lorlerix.agent.dependency.resolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.fs.Main;
import org.lorlerix.utils.StatusCode;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Resolves a folder as the start does: the configuration from a properties file, the resolvers
 * from the registry.
 */
public final class StartSupport {

    private StartSupport() {
    }

    public static List<AgentProjectInfo> resolve(Path dir, String... properties) throws IOException {
        FSAConfigurationManager configuration = configuration(dir, properties);
        return new DependencyResolutionService(configuration.getPropertiesMap()).resolveDependencies(Collections.singletonList(dir.toString()))
                .stream().flatMap(result -> result.getResolvedProjects().keySet().stream()).collect(Collectors.toList());
    }

    public static FSAConfigurationManager configuration(Path dir, String... properties) throws IOException {
        return new FSAConfigurationManager(config(properties).toFile(), Collections.singletonList(dir.toString()));
    }

    /**
     * Runs the start offline on the folder and returns what it printed.
     */
    public static String runStart(Path dir, String... properties) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList(properties));
        lines.add("offline=true");
        lines.add("offline.requestFile=" + Files.createTempFile("update-request", ".json"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config(lines.toArray(new String[0])).toString(), "-d", dir.toString()}));
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static Path config(String... properties) throws IOException {
        Path config = Files.createTempFile("agent", ".config");
        return Files.write(config, String.join("\n", properties).getBytes());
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
