/*
 * Builds Docker image tars under repository/lorlerix/image/tag.tar, starts the Python server from
 * stubs/artifactory over that folder once for the class, and runs the whole start with artifactory
 * settings. DEBIAN and ALPINE are the exact project summaries expected for the two images, so
 * counting how often each appears in the printed output tells how many times that image was
 * scanned. startArtifactory must run before any test and sets the shared url; stopArtifactory ends
 * the process after all tests.
 */
package org.lorlerix.fs.scanOrigins.artifactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.runStart;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.alpineBaseLayer;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.alpineCurlLayer;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.debianLayer;
import static org.lorlerix.agent.dependency.resolver.docker.ImageTars.dockerSave;

/**
 * Scans the Docker repositories of the Artifactory stand-in of stubs/artifactory through the
 * Artifactory client: docker-local holds a Debian image, docker-dev an Alpine one, and the virtual
 * docker-virtual aggregates docker-dev.
 */
class ArtifactoryDockerRepositoryScannerTest {

    /**
     * Each summary includes the project line and both package lines, so a count matches only
     * complete reports.
     */
    private static final String DEBIAN = "Project debian:12 (docker): 2 dependencies\n  - bash@5.2.15-2\n  - libc6@2.36-9\n";
    private static final String ALPINE = "Project alpine:3.18 (docker): 2 dependencies\n  - curl@8.4.0-r0\n  - musl@1.2.4-r2\n";

    @TempDir
    static Path root;
    private static Process server;
    private static String url;

    @BeforeAll
    static void startArtifactory() throws Exception {
        Files.createDirectories(root.resolve("docker-local/lorlerix/debian"));
        Files.write(root.resolve("docker-local/lorlerix/debian/12.tar"), dockerSave("debian:12", debianLayer()));
        Files.createDirectories(root.resolve("docker-dev/lorlerix/alpine"));
        Files.write(root.resolve("docker-dev/lorlerix/alpine/3.18.tar"), dockerSave("alpine:3.18", alpineBaseLayer(), alpineCurlLayer()));
        // The .virtual file lists the repository that docker-virtual aggregates, which is how the
        // Alpine image is reachable a second time.
        Files.write(root.resolve("docker-virtual.virtual"), "docker-dev\n".getBytes());
        // Error output is merged into standard output, so the line read next is the process's
        // first output of either kind.
        server = new ProcessBuilder("python3", "stubs/artifactory/artifactory.py", root.toString(), "0").redirectErrorStream(true).start();
        // readLine waits for that first line; its text after the last space is used as the port of
        // the url the tests pass to the start.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        url = "http://localhost:" + StringUtils.substringAfterLast(line, " ");
    }

    @AfterAll
    static void stopArtifactory() {
        server.destroy();
    }

    @Test
    void scansTheImagesOfTheLocalAndVirtualRepositories(@TempDir Path dir) throws Exception {
        String printed = runStart(dir, "artifactory.enableScan=true", "artifactory.url=" + url, "artifactory.accessToken=token");

        // Debian lives only in docker-local, so its summary appears exactly once.
        assertEquals(1, StringUtils.countMatches(printed, DEBIAN), printed);
        // once from docker-dev, once from docker-virtual through the local repository holding it
        assertEquals(2, StringUtils.countMatches(printed, ALPINE), printed);
    }

    @Test
    void leavesOutTheImagesTheExcludesMatch(@TempDir Path dir) throws Exception {
        // Excluding docker-dev/.* removes one of the two Alpine scans and leaves the Debian one,
        // as the counts below check.
        String printed = runStart(dir, "artifactory.enableScan=true", "artifactory.url=" + url, "artifactory.excludes=docker-dev/.*");

        assertTrue(printed.contains(DEBIAN), printed);
        assertEquals(1, StringUtils.countMatches(printed, ALPINE), printed);
    }

    @Test
    void aFailingScanIsLoggedAndTheRestOfTheScanGoesOn(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("debian.tar"), dockerSave("debian:12", debianLayer()));

        // The Artifactory url has a wrong path so that scan fails, while the tar file in the
        // scanned folder must still be reported; this shows the failure does not stop the run.
        String printed = runStart(dir, "artifactory.enableScan=true", "artifactory.url=" + url + "/wrong", "docker.scanTarFiles=true", "docker.scanImages=true");

        assertTrue(printed.contains("Project debian.tar (docker): 2 dependencies"), printed);
    }
}
