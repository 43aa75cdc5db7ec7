/*
 * Checks the sbt resolver end to end: each test writes a build file under a temporary folder,
 * resolves that folder through StartSupport.resolve, and asserts on the projects returned or on
 * the ScaRes results recorded for a path. The first test checks the dependency tree, the SHA-1 of
 * the jar in the local Maven repository, the scope, and that the files the run adds are deleted
 * while the build file stays. The other two check that an unsupported scope, or a manifest sbt
 * finds no project in, yields no project but a recorded result.
 */
package org.lorlerix.agent.dependency.resolver.sbt;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.utils.scaResults.ScaRes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.resolve;
import static org.lorlerix.agent.dependency.resolver.StartSupport.tree;
import static org.lorlerix.agent.dependency.resolver.StartSupport.write;

/**
 * Runs the stand-in `sbt` of stubs/bin (on the tests' PATH), which answers from build.sbt and the
 * local Maven repository that the build itself fills (gson 2.11.0 is one of its libraries).
 */
class SbtDependencyResolverTest {

    /**
     * The build has one plain dependency, gson, and one marked % Test, commons-lang3; the first
     * test's expected tree holds only gson and its child, so the Test library is left out under
     * the default scopes.
     */
    private static final String BUILD = "name := \"demo\"\norganization := \"com.example\"\nversion := \"0.1.0\"\n"
            + "scalaVersion := \"2.13.12\"\nlibraryDependencies += \"com.google.code.gson\" % \"gson\" % \"2.11.0\"\n"
            + "libraryDependencies += \"org.apache.commons\" % \"commons-lang3\" % \"3.17.0\" % Test\n";

    @Test
    void resolvesTheDotGraphWithTheLockFileSha1s(@TempDir Path dir) throws Exception {
        // The path is kept so the end of the test can check that the manifest itself survives the
        // cleanup.
        Path build = write(dir.resolve("demo/build.sbt"), BUILD);

        List<AgentProjectInfo> projects = resolve(dir);

        assertEquals(1, projects.size());
        assertEquals("demo", projects.get(0).getCoordinates().getArtifactId());
        List<DependencyInfo> dependencies = projects.get(0).getDependencies();
        // tree prints artifactId@version per dependency, each child two spaces deeper;
        // error_prone_annotations sits under gson.
        assertEquals("gson@2.11.0\n  error_prone_annotations@2.27.0\n", tree(dependencies));
        File jar = Paths.get(System.getProperty("user.home"), ".m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar").toFile();
        // The expected SHA-1 is computed here from the jar under ~/.m2, so the check holds
        // whatever bytes that jar has.
        assertEquals(DigestUtils.sha1Hex(Files.readAllBytes(jar.toPath())), dependencies.get(0).getSha1());
        assertEquals("compile", dependencies.get(0).getScope());
        // the plugins file, dot files and lock file the run wrote are gone
        assertFalse(Files.exists(dir.resolve("demo/build.sbt.lock")));
        assertFalse(Files.exists(dir.resolve("demo/project")));
        assertTrue(Files.exists(build));
    }

    @Test
    void unsupportedScopesAloneResolveNothing(@TempDir Path dir) throws Exception {
        write(dir.resolve("demo/build.sbt"), BUILD);

        // Integration is the only scope asked for, so nothing resolves and
        // UNSUPPORTED_CONFIGURATION is recorded on the project folder, not on build.sbt.
        assertTrue(resolve(dir, "sbt.includedScopes=Integration").isEmpty());
        assertTrue(ScaRes.getInstance().resOfPath(dir.resolve("demo").toString()).stream().anyMatch(res -> res.getResType().equals("UNSUPPORTED_CONFIGURATION")));
    }

    @Test
    void anSbtThatFindsNoProjectResolvesNothing(@TempDir Path dir) throws Exception {
        // The same build text under the name plugins.sbt gives sbt no project, so the failed
        // command is recorded as CMD_EXECUTE on that file's own path.
        Path manifest = write(dir.resolve("demo/plugins.sbt"), BUILD);

        assertTrue(resolve(dir).isEmpty());
        assertTrue(ScaRes.getInstance().resOfPath(manifest.toString()).stream().anyMatch(res -> res.getResType().equals("CMD_EXECUTE")));
    }
}
