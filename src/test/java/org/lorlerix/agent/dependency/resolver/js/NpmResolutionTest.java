/*
 * Scans npm project folders end to end through JsProjects and checks either the printed dependency
 * trees or the resolved DependencyInfo objects. Each test gets a fresh temporary root and helper,
 * writes package.json, lock files or an installed node_modules tree, and then scans or resolves
 * with the configuration lines it needs. The lock constants describe the project of
 * JsProjects.PACKAGE_JSON in the v1 and v3 formats, so tests on them expect JsProjects.TREE,
 * preceded by JsProjects.DEV only when dev dependencies are included.
 */
package org.lorlerix.agent.dependency.resolver.js;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.utils.scaResults.ScaRes;

/**
 * npm projects scanned from the start: lock files v1 and v3, 'npm ls', the node_modules fallback,
 * additional and global dependencies.
 */
class NpmResolutionTest {

    /**
     * In v1 the dev flag sits on the top-level is-number 7.0.0, while the is-number 6.0.0 that
     * is-odd needs is nested inside is-odd's own dependencies.
     */
    static final String LOCK_V1 = "{\"name\":\"p1\",\"version\":\"1.0.0\",\"lockfileVersion\":1,\"requires\":true,\"dependencies\":{"
            + "\"is-number\":{\"version\":\"7.0.0\",\"dev\":true},"
            + "\"is-odd\":{\"version\":\"3.0.1\",\"requires\":{\"is-number\":\"^6.0.0\"},\"dependencies\":{\"is-number\":{\"version\":\"6.0.0\"}}}}}";
    /**
     * In v3 nesting is expressed by the key path node_modules/is-odd/node_modules/is-number and
     * the empty key is the root project; is-odd also carries optional=true, which a resolve test
     * reads back.
     */
    static final String LOCK_V3 = "{\"name\":\"p1\",\"version\":\"1.0.0\",\"lockfileVersion\":3,\"packages\":{"
            + "\"\":{\"name\":\"p1\",\"version\":\"1.0.0\"},"
            + "\"node_modules/is-number\":{\"version\":\"7.0.0\",\"dev\":true},"
            + "\"node_modules/is-odd\":{\"version\":\"3.0.1\",\"optional\":true,\"dependencies\":{\"is-number\":\"^6.0.0\"}},"
            + "\"node_modules/is-odd/node_modules/is-number\":{\"version\":\"6.0.0\"}}}";
    // v2 holds both sections; the tree comes from "packages", the legacy "dependencies" (here wrong) are dropped
    static final String LOCK_V2 = LOCK_V3.replace("\"lockfileVersion\":3", "\"lockfileVersion\":2").replaceFirst("}}}$",
            "}},\"dependencies\":{\"is-odd\":{\"version\":\"9.9.9\"}}}");

    /**
     * JUnit injects a new temporary folder for every test, so files never carry over between
     * tests.
     */
    @TempDir
    Path root;
    JsProjects project;

    @BeforeEach
    void setUp() {
        project = new JsProjects(root);
    }

    /**
     * Lays out the same tree as LOCK_V1 on disk: is-odd with its own nested is-number 6.0.0, and
     * the dev is-number 7.0.0 at the top.
     */
    private void installTree() throws IOException {
        project.installed("node_modules/is-odd", "is-odd", "3.0.1", "\"is-number\":\"^6.0.0\"")
                .installed("node_modules/is-odd/node_modules/is-number", "is-number", "6.0.0", "")
                .installed("node_modules/is-number", "is-number", "7.0.0", "");
    }

    @Test
    void lockV1LeavesOutDevDependencies() throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON).write("package-lock.json", LOCK_V1);
        String out = project.scan();
        assertTrue(out.contains(JsProjects.TREE), out);
        // Dev dependencies are left out by default, so the top-level is-number 7.0.0 must not
        // appear anywhere in the output.
        assertFalse(out.contains("is-number-7.0.0"), out);
    }

    @Test
    void lockV3WithDevDependenciesOptionalFlagAndRegistrySha1() throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON).write("package-lock.json", LOCK_V3);
        // DEV directly followed by TREE shows the dev dependency printed as a sibling before
        // is-odd, not nested under it.
        assertTrue(project.scan("npm.includeDevDependencies=true").contains(JsProjects.DEV + JsProjects.TREE));

        List<AgentProjectInfo> projects = project.resolve("npm.includeDevDependencies=true");
        assertEquals(1, projects.size());
        DependencyInfo isOdd = JsProjects.find(projects.get(0).getDependencies(), "is-odd-3.0.1.tgz");
        assertTrue(isOdd.getOptional());
        // The sha1 has to come from the localhost registry that JsProjects starts, which answers
        // for is-odd 3.0.1 only.
        assertEquals(JsProjects.IS_ODD_SHA1, isOdd.getSha1());
        // The optional flag stays on is-odd itself; its nested is-number 6.0.0 is not marked
        // optional.
        assertFalse(JsProjects.find(projects.get(0).getDependencies(), "is-number-6.0.0.tgz").getOptional());
    }

    @Test
    void lockV3WorkspacesAreDirectsOfTheRootProject() throws Exception {
        // The lock links node_modules/a to the packages/a workspace; the scan must give one root
        // project with a as a direct dependency and is-odd and is-number 6.0.0 beneath it.
        project.write("package.json", "{\"name\":\"root\",\"version\":\"1.0.0\",\"workspaces\":[\"packages/*\"]}")
                .write("packages/a/package.json", "{\"name\":\"a\",\"version\":\"2.0.0\",\"dependencies\":{\"is-odd\":\"3.0.1\"}}")
                .write("package-lock.json", "{\"name\":\"root\",\"lockfileVersion\":3,\"packages\":{"
                        + "\"\":{\"name\":\"root\",\"workspaces\":[\"packages/*\"]},"
                        + "\"node_modules/a\":{\"resolved\":\"packages/a\",\"link\":true},"
                        + "\"packages/a\":{\"name\":\"a\",\"version\":\"2.0.0\",\"dependencies\":{\"is-odd\":\"3.0.1\"}},"
                        + "\"node_modules/is-odd\":{\"version\":\"3.0.1\",\"dependencies\":{\"is-number\":\"^6.0.0\"}},"
                        + "\"node_modules/is-number\":{\"version\":\"6.0.0\"}}}");
        String out = project.scan();
        assertTrue(out.contains("Found 1 project(s)"), out);
        assertTrue(out.contains("  - a-2.0.0.tgz@2.0.0\n    - is-odd-3.0.1.tgz@3.0.1\n      - is-number-6.0.0.tgz@6.0.0\n"), out);
    }

    @Test
    void aFolderWithItsOwnLockInsideAnotherIsAProjectOfItsOwn() throws Exception {
        project.write("package.json", "{\"name\":\"outer\",\"version\":\"1.0.0\"}")
                .write("yarn.lock", "# yarn lockfile v1\n\n")
                .write("inner/package.json", JsProjects.PACKAGE_JSON)
                .write("inner/package-lock.json", LOCK_V1);
        // The outer folder has a yarn.lock and the inner one its own package-lock, so the inner
        // folder counts as a second project; its 2 dependencies are is-odd and the nested
        // is-number, the dev one left out.
        String out = project.scan();
        assertTrue(out.contains("Found 2 project(s)"), out);
        assertTrue(out.contains("inner/package.json (NPM): 2 dependencies\n" + JsProjects.TREE), out);
    }

    @Test
    void brokenLockFallsBackToNodeModules() throws Exception {
        // The lock is truncated JSON, so the scan has to fall back to the installed node_modules,
        // and the dev is-number 7.0.0 must still stay out there.
        project.write("package.json", JsProjects.PACKAGE_JSON).write("package-lock.json", "{\"lockfileVersion\":3,");
        installTree();
        String out = project.scan();
        assertTrue(out.contains(JsProjects.TREE), out);
        assertFalse(out.contains("is-number-7.0.0"), out);
    }

    @Test
    void brokenPackageJsonGivesNoProjectAndCountsAsAFailure() throws Exception {
        project.write("package.json", "{\"name\":").write("package-lock.json", LOCK_V1);
        installTree();
        // The results file path is given through a system property and cleared in finally so other
        // tests do not write to it; storeResults writes the file read back below.
        System.setProperty("MEND_SCA_RESULTS_FILE", root.resolve("results.json").toString());
        try {
            assertTrue(project.scan().contains("Found 0 project(s)"));
            ScaRes.getInstance().storeResults();
        } finally {
            System.clearProperty("MEND_SCA_RESULTS_FILE");
        }
        String results = new String(Files.readAllBytes(root.resolve("results.json")), StandardCharsets.UTF_8);
        // The single broken package.json counts as one RESOLUTION failure, with no success
        // recorded.
        assertTrue(results.endsWith("\"totalSuccess\":{},\"totalFail\":{\"RESOLUTION\":1}}"), results);
    }

    @Test
    void npmLsReadsTheInstalledTree() throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON);
        installTree();
        // With no lock file and lock resolution turned off, the tree has to come from the
        // installed node_modules, dev dependency included.
        String out = project.scan("npm.resolveLockFile=false", "npm.includeDevDependencies=true");
        assertTrue(out.contains(JsProjects.DEV + JsProjects.TREE), out);
    }

    @Test
    void additionalDependenciesFromGlobalAndLocalModules() throws Exception {
        // app/index.js loads npm, installed globally with node, and ../lib/x.js, a package of its own
        project.write("app/package.json", "{\"name\":\"app\",\"version\":\"1.0.0\"}")
                .write("app/index.js", "const npm = require('npm');\nimport x from '../lib/x.js';\n")
                .write("lib/package.json", "{\"name\":\"lib\",\"version\":\"0.1.0\",\"dependencies\":{\"is-number\":\"7.0.0\"}}")
                .write("lib/x.js", "module.exports = 1;\n")
                .installed("lib/node_modules/is-number", "is-number", "7.0.0", "");
        String out = project.scan("npm.resolveAdditionalDependencies=true");
        assertTrue(out.contains("  - is-number-7.0.0.tgz@7.0.0\n"), out);
        // (?s) lets .* span lines; the npm version is matched by digits and dots only, since it is
        // whatever npm the global node installation carries.
        assertTrue(out.matches("(?s).*\n  - npm-[0-9.]+\\.tgz@.*"), out);
    }

    @Test
    void globalPackagesFromNodeModules() throws Exception {
        installTree();
        String out = project.scan("npm.resolveGlobalPackages=true");
        // Without any package.json the installed folder still yields one project, the top-level
        // is-number 7.0.0 printed before the is-odd tree.
        assertTrue(out.contains("  - is-number-7.0.0.tgz@7.0.0\n" + JsProjects.TREE), out);
        assertTrue(out.contains("Found 1 project(s)"), out);
    }
}
