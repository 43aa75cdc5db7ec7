/*
 * Runs the agent's Main.run offline for tests. The given property lines, plus two offline
 * settings, go into a temporary configuration file, and the folder is passed as the scan directory
 * while standard output is captured. resolve reads back the update request the run writes,
 * runStart returns the printed text, and tree renders dependency trees for comparison.
 */
package org.lorlerix.agent.dependency.resolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;
import org.lorlerix.agent.api.dispatch.UpdateInventoryRequest;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.fs.Main;
import org.lorlerix.utils.StatusCode;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the start on a folder, with the properties given as its configuration file.
 */
public final class StartSupport {

    private StartSupport() {
    }

    /**
     * Runs the start offline on the folder and returns the projects of its update request.
     */
    public static List<AgentProjectInfo> resolve(Path dir, String... properties) throws Exception {
        // The run writes its offline update request into this file, which is then read back as
        // JSON.
        Path request = Files.createTempFile("update-request", ".json");
        start(dir, request, properties);
        try (Reader reader = Files.newBufferedReader(request)) {
            return new Gson().fromJson(reader, UpdateInventoryRequest.class).getProjects();
        }
    }

    /**
     * Runs the start offline on the folder and returns what it printed.
     */
    public static String runStart(Path dir, String... properties) throws Exception {
        // The request file is still written, but it is not read.
        return start(dir, Files.createTempFile("update-request", ".json"), properties);
    }

    /**
     * Unlike start, this adds no offline lines.
     */
    public static FSAConfigurationManager configuration(Path dir, String... properties) throws IOException {
        return new FSAConfigurationManager(config(properties).toFile(), Collections.singletonList(dir.toString()));
    }

    private static String start(Path dir, Path request, String... properties) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList(properties));
        // Offline mode with a request file makes the run write its update request to disk; these
        // lines come after the caller's properties.
        lines.add("offline=true");
        lines.add("offline.requestFile=" + request);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config(lines.toArray(new String[0])).toString(), "-d", dir.toString()}));
        } finally {
            // Restored even when the run or the SUCCESS assertion fails, so later tests print to
            // the console again.
            System.setOut(out);
        }
        return printed.toString();
    }

    private static Path config(String... properties) throws IOException {
        Path config = Files.createTempFile("agent", ".config");
        // The lines are joined with \n and written in the platform's default charset.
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

    /**
     * Sorts siblings by artifactId at each level and recurses into children with two more spaces.
     * For example, b@2 with child a@1, next to a@3, gives a@3, then b@2, then a@1 indented by two
     * spaces, one per line.
     */
    private static void append(StringBuilder out, List<DependencyInfo> dependencies, String indent) {
        dependencies.stream().sorted((a, b) -> a.getArtifactId().compareTo(b.getArtifactId())).forEach(dependency -> {
            out.append(indent).append(dependency.getArtifactId()).append('@').append(dependency.getVersion()).append('\n');
            append(out, dependency.getChildren(), indent + "  ");
        });
    }

    public static Path write(Path file, String content) throws IOException {
        // Parent folders are created first, so a file deep inside a fresh temp folder can be
        // written in one call.
        Files.createDirectories(file.getParent());
        return Files.write(file, content.getBytes());
    }
}
