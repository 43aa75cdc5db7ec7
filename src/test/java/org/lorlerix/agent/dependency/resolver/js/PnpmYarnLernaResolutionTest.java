/*
 * Tests JavaScript dependency resolution for pnpm lock files in three formats, yarn v1 and Berry
 * lock files, and lerna monorepos. Each test writes package.json and a lock file or installed
 * packages into a fresh temporary directory through the JsProjects helper, then either scans and
 * checks the printed dependency tree or resolves to AgentProjectInfo objects and checks fields.
 * The lock constants describe one graph: is-odd 3.0.1 depends on is-number 6.0.0, and is-number
 * 7.0.0 is only a dev dependency. assertTree uses that split to check that dev dependencies appear
 * only when enabled.
 */
package org.lorlerix.agent.dependency.resolver.js;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.pnpm.PnpmLockCollector;
import org.lorlerix.config.FSAConfigurationManager;
import org.slf4j.LoggerFactory;

/**
 * pnpm (lock formats v5, v6, v9), yarn v1, Yarn Berry and lerna projects scanned from the start.
 */
class PnpmYarnLernaResolutionTest {

    /**
     * Format 5.4: a separate specifiers map, package keys shaped /name/version and a dev flag per
     * package.
     */
    static final String PNPM_V5 = "lockfileVersion: 5.4\nspecifiers:\n  is-number: 7.0.0\n  is-odd: 3.0.1\n"
            + "dependencies:\n  is-odd: 3.0.1\ndevDependencies:\n  is-number: 7.0.0\npackages:\n"
            + "  /is-number/6.0.0:\n    dev: false\n  /is-number/7.0.0:\n    dev: true\n"
            + "  /is-odd/3.0.1:\n    dependencies:\n      is-number: 6.0.0\n    dev: false\n";
    /**
     * Format 6.0: specifier and version nested under each dependency, and package keys shaped
     * /name@version.
     */
    static final String PNPM_V6 = "lockfileVersion: '6.0'\n"
            + "dependencies:\n  is-odd:\n    specifier: 3.0.1\n    version: 3.0.1\n"
            + "devDependencies:\n  is-number:\n    specifier: 7.0.0\n    version: 7.0.0\npackages:\n"
            + "  /is-number@6.0.0:\n    dev: false\n  /is-number@7.0.0:\n    dev: true\n"
            + "  /is-odd@3.0.1:\n    dependencies:\n      is-number: 6.0.0\n    dev: false\n";
    /**
     * Format 9.0: dependencies live under importers keyed by ".", package keys lose the leading
     * slash and hold only resolution data, and the dependency edges move to the snapshots section.
     */
    static final String PNPM_V9 = "lockfileVersion: '9.0'\nimporters:\n  .:\n"
            + "    dependencies:\n      is-odd:\n        specifier: 3.0.1\n        version: 3.0.1\n"
            + "    devDependencies:\n      is-number:\n        specifier: 7.0.0\n        version: 7.0.0\n"
            + "packages:\n  is-number@6.0.0:\n    resolution: {integrity: sha512-x}\n  is-number@7.0.0:\n    resolution: {integrity: sha512-y}\n"
            + "  is-odd@3.0.1:\n    resolution: {integrity: sha512-z}\n"
            + "snapshots:\n  is-number@6.0.0: {}\n  is-number@7.0.0: {}\n  is-odd@3.0.1:\n    dependencies:\n      is-number: 6.0.0\n";
    /**
     * Yarn v1: one entry can list several descriptors separated by commas; the is-number 6.0.0
     * entry has a resolved URL whose part after "#" is the value the sha1 test expects.
     */
    static final String YARN_V1 = "# yarn lockfile v1\n\n\n"
            + "is-number@7.0.0:\n  version \"7.0.0\"\n\n"
            + "is-number@^6.0.0:\n  version \"6.0.0\"\n"
            + "  resolved \"https://registry.yarnpkg.com/is-number/-/is-number-6.0.0.tgz#e6d15ad31fc262887cccf217ae5f9316f81b1995\"\n\n"
            + "\"is-odd@3.0.1\", is-odd@^3.0.0:\n  version \"3.0.1\"\n  dependencies:\n    is-number \"^6.0.0\"\n";
    /**
     * Berry: descriptors use the npm: protocol, is-odd depends on fsevents marked optional in
     * dependenciesMeta, and the root appears as a workspace entry with version 0.0.0-use.local.
     */
    static final String BERRY = "__metadata:\n  version: 6\n  cacheKey: 8\n\n"
            + "\"fsevents@npm:^2.3.2\":\n  version: 2.3.3\n  resolution: \"fsevents@npm:2.3.3\"\n\n"
            + "\"is-number@npm:7.0.0\":\n  version: 7.0.0\n  resolution: \"is-number@npm:7.0.0\"\n\n"
            + "\"is-number@npm:^6.0.0\":\n  version: 6.0.0\n  resolution: \"is-number@npm:6.0.0\"\n\n"
            + "\"is-odd@npm:3.0.1\":\n  version: 3.0.1\n  resolution: \"is-odd@npm:3.0.1\"\n"
            + "  dependencies:\n    fsevents: ^2.3.2\n    is-number: ^6.0.0\n  dependenciesMeta:\n    fsevents:\n      optional: true\n\n"
            + "\"p1@workspace:.\":\n  version: 0.0.0-use.local\n  resolution: \"p1@workspace:.\"\n";

    /**
     * JUnit creates a new directory for each test, and setUp wraps it in a new JsProjects, so no
     * files carry over between tests.
     */
    @TempDir
    Path root;
    JsProjects project;

    @BeforeEach
    void setUp() {
        project = new JsProjects(root);
    }

    /**
     * Scans with defaults and expects the production tree but not the dev-only is-number 7.0.0,
     * then scans again with npm.includeDevDependencies=true and expects DEV directly before the
     * tree; the scan output is passed as the failure message.
     */
    private void assertTree(String lockFile, String lock) throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON).write(lockFile, lock);
        String out = project.scan();
        assertTrue(out.contains(JsProjects.TREE), out);
        assertFalse(out.contains("is-number-7.0.0"), out);
        assertTrue(project.scan("npm.includeDevDependencies=true").contains(JsProjects.DEV + JsProjects.TREE));
    }

    @Test
    void pnpmLockV5() throws Exception {
        assertTree("pnpm-lock.yaml", PNPM_V5);
    }

    @Test
    void pnpmLockV6() throws Exception {
        assertTree("pnpm-lock.yaml", PNPM_V6);
    }

    @Test
    void pnpmLockV9() throws Exception {
        assertTree("pnpm-lock.yaml", PNPM_V9);
    }

    @Test
    void pnpmLockV6KeepsEveryChildGivenAsAPackageKey() throws Exception {
        project.write("package.json", "{\"name\":\"p1\",\"version\":\"1.0.0\",\"dependencies\":{\"a\":\"1.0.0\"}}")
                .write("pnpm-lock.yaml", "lockfileVersion: '6.0'\n"
                        + "dependencies:\n  a:\n    specifier: 1.0.0\n    version: 1.0.0\npackages:\n"
                        + "  /a@1.0.0:\n    dependencies:\n      b: /b@2.0.0\n      c: /c@3.0.0\n    dev: false\n"
                        + "  /b@2.0.0:\n    dev: false\n  /c@3.0.0:\n    dev: false\n");
        String out = project.scan();
        assertTrue(out.contains("  - a-1.0.0.tgz@1.0.0\n    - b-2.0.0.tgz@2.0.0\n    - c-3.0.0.tgz@3.0.0\n"), out);
    }

    /**
     * The app's lock has a child given as link:../lib, a directory that holds its own
     * package.json; the app still reports 3 dependencies and the expected tree.
     */
    @Test
    void pnpmLockV5WithALocalLinkChildGivesTheTree() throws Exception {
        project.write("app/package.json", JsProjects.PACKAGE_JSON)
                .write("app/pnpm-lock.yaml", "lockfileVersion: 5.4\nspecifiers:\n  is-odd: 3.0.1\ndependencies:\n  is-odd: 3.0.1\npackages:\n"
                        + "  /is-odd/3.0.1:\n    dependencies:\n      is-number: 6.0.0\n      lib: link:../lib\n    dev: false\n"
                        + "  /is-number/6.0.0:\n    dev: false\n")
                .write("lib/package.json", "{\"name\":\"lib\",\"version\":\"0.1.0\"}");
        String out = project.scan();
        assertTrue(out.contains("app/package.json (NPM): 3 dependencies\n"), out);
        assertTrue(out.contains(JsProjects.TREE), out);
    }

    /**
     * Calls PnpmLockCollector directly with properties built for the temp directory; it returns
     * one project per package.json, keyed by project and mapped to that package.json path, each
     * with a single direct dependency.
     */
    @Test
    void pnpmLocksCollectedTogetherGiveAProjectEach() throws Exception {
        project.write("a/package.json", JsProjects.PACKAGE_JSON).write("a/pnpm-lock.yaml", PNPM_V6)
                .write("b/package.json", JsProjects.PACKAGE_JSON).write("b/pnpm-lock.yaml", PNPM_V6);
        Map<String, Object> properties = new FSAConfigurationManager(null, List.of(project.dir.toString())).getPropertiesMap();
        Set<String> packageJsons = Set.of(project.dir.resolve("a/package.json").toString(), project.dir.resolve("b/package.json").toString());
        Map<AgentProjectInfo, Path> projects = new PnpmLockCollector(properties, JsDownloader.getInstance())
                .collect(packageJsons, LoggerFactory.getLogger(PnpmYarnLernaResolutionTest.class));
        assertEquals(packageJsons, projects.values().stream().map(Path::toString).collect(Collectors.toSet()));
        projects.keySet().forEach(p -> assertEquals(1, p.getDependencies().size()));
    }

    /**
     * Recreates an installed pnpm layout: the lock copy in the virtual store, the modules state
     * file using the registry from the npm.registry system property, package directories under
     * .pnpm and symlinks between them. The resolved is-odd must carry IS_ODD_SHA1 and the path of
     * its package.json inside the store.
     */
    @Test
    void pnpmLsOverTheVirtualStoreGivesSha1AndSystemPaths() throws Exception {
        // what 'pnpm install' leaves: the packages in node_modules/.pnpm, links to them, the state files
        project.write("package.json", JsProjects.PACKAGE_JSON).write("pnpm-lock.yaml", PNPM_V9)
                .write("node_modules/.pnpm/lock.yaml", PNPM_V9)
                .write("node_modules/.modules.yaml", "layoutVersion: 5\nnodeLinker: isolated\nvirtualStoreDir: .pnpm\n"
                        + "included:\n  dependencies: true\n  devDependencies: true\n  optionalDependencies: true\n"
                        + "registries:\n  default: " + System.getProperty("npm.registry") + "\n");
        for (String pkg : new String[]{"is-number@6.0.0", "is-number@7.0.0", "is-odd@3.0.1"}) {
            // Splitting on "@" gives name and version only for unscoped names like these; a scoped
            // name starts with "@" and would split into more parts.
            String[] nameVersion = pkg.split("@");
            project.installed("node_modules/.pnpm/" + pkg + "/node_modules/" + nameVersion[0], nameVersion[0], nameVersion[1], "");
        }
        Path modules = project.dir.resolve("node_modules");
        // Symlink targets are relative and are resolved from the directory holding the link, so
        // the is-number link climbs two levels out of is-odd's node_modules.
        Files.createSymbolicLink(modules.resolve("is-odd"), Paths.get(".pnpm/is-odd@3.0.1/node_modules/is-odd"));
        Files.createSymbolicLink(modules.resolve(".pnpm/is-odd@3.0.1/node_modules/is-number"), Paths.get("../../is-number@6.0.0/node_modules/is-number"));

        DependencyInfo isOdd = JsProjects.find(project.resolve().get(0).getDependencies(), "is-odd-3.0.1.tgz");
        assertEquals(JsProjects.IS_ODD_SHA1, isOdd.getSha1());
        assertEquals(modules.resolve(".pnpm/is-odd@3.0.1/node_modules/is-odd/package.json").toString(), isOdd.getSystemPath());
    }

    /**
     * An unknown lock version plus an unclosed flow sequence must not fail the scan; the project
     * is reported with 0 dependencies.
     */
    @Test
    void malformedPnpmLockGivesAnEmptyProject() throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON).write("pnpm-lock.yaml", "lockfileVersion: '4.0'\npackages: [\n");
        assertTrue(project.scan().contains("(NPM): 0 dependencies"));
    }

    /**
     * After the tree check, the resolved is-number 6.0.0 must take its sha1 from the fragment of
     * its resolved URL.
     */
    @Test
    void yarnV1WithSha1FromResolvedUrl() throws Exception {
        assertTree("yarn.lock", YARN_V1);
        DependencyInfo isNumber = JsProjects.find(project.resolve().get(0).getDependencies(), "is-number-6.0.0.tgz");
        assertEquals("e6d15ad31fc262887cccf217ae5f9316f81b1995", isNumber.getSha1());
    }

    /**
     * fsevents appears as a child of is-odd and is flagged optional from dependenciesMeta, while
     * is-odd itself is not optional.
     */
    @Test
    void yarnBerryWithOptionalDependency() throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON).write("yarn.lock", BERRY);
        String out = project.scan();
        assertTrue(out.contains("  - is-odd-3.0.1.tgz@3.0.1\n    - fsevents-2.3.3.tgz@2.3.3\n    - is-number-6.0.0.tgz@6.0.0\n"), out);
        List<AgentProjectInfo> projects = project.resolve();
        assertTrue(JsProjects.find(projects.get(0).getDependencies(), "fsevents-2.3.3.tgz").getOptional());
        assertFalse(JsProjects.find(projects.get(0).getDependencies(), "is-odd-3.0.1.tgz").getOptional());
    }

    @Test
    void yarnBerryResolutionsOverrideTheLockedVersion() throws Exception {
        // Replacing the closing "}}" adds a top-level resolutions map, which relies on
        // PACKAGE_JSON ending with its dependencies object; the override then replaces the locked
        // is-number 6.0.0 with 7.0.0 under is-odd.
        project.write("package.json", JsProjects.PACKAGE_JSON.replace("}}", "},\"resolutions\":{\"is-number\":\"7.0.0\"}}"))
                .write("yarn.lock", BERRY);
        assertTrue(project.scan().contains("  - is-odd-3.0.1.tgz@3.0.1\n    - fsevents-2.3.3.tgz@2.3.3\n    - is-number-7.0.0.tgz@7.0.0\n"));
    }

    /**
     * Two unreadable lock files, a v1 entry without its colon and a Berry file with an unclosed
     * sequence, must each fall back to the installed is-odd in node_modules.
     */
    @Test
    void malformedYarnLocksFallBackToNodeModules() throws Exception {
        project.write("package.json", JsProjects.PACKAGE_JSON)
                .installed("node_modules/is-odd", "is-odd", "3.0.1", "")
                .write("yarn.lock", "is-odd@3.0.1\n  version \"3.0.1\"\n");
        assertTrue(project.scan().contains("  - is-odd-3.0.1.tgz@3.0.1\n"));
        project.write("yarn.lock", "__metadata:\n  version: 6\n\"is-odd@npm:3.0.1\": [\n");
        assertTrue(project.scan().contains("  - is-odd-3.0.1.tgz@3.0.1\n"));
    }

    @Test
    void lernaOverNpmLockFiles() throws Exception {
        project.write("lerna.json", "{\"packages\":[\"packages/*\"]}")
                .write("package.json", "{\"name\":\"root\",\"private\":true}")
                .write("packages/a/package.json", JsProjects.PACKAGE_JSON.replace("p1", "a"))
                .write("packages/a/package-lock.json", NpmResolutionTest.LOCK_V1)
                .write("packages/b/package.json", JsProjects.PACKAGE_JSON.replace("p1", "b"))
                .write("packages/b/package-lock.json", NpmResolutionTest.LOCK_V2);
        String out = project.scan();
        assertTrue(out.contains("a/package.json (NPM): 2 dependencies\n" + JsProjects.TREE), out);
        assertTrue(out.contains("b/package.json (NPM): 2 dependencies\n" + JsProjects.TREE), out);
    }

    /**
     * With npm.resolveLockFile=false the tree comes from installed packages, where is-odd's
     * package.json declares is-number ^6.0.0.
     */
    @Test
    void lernaOverNpmLs() throws Exception {
        project.write("lerna.json", "{\"packages\":[\"packages/*\"]}")
                .write("package.json", "{\"name\":\"root\",\"private\":true}")
                .write("packages/a/package.json", JsProjects.PACKAGE_JSON.replace("p1", "a"))
                .installed("packages/a/node_modules/is-odd", "is-odd", "3.0.1", "\"is-number\":\"^6.0.0\"")
                .installed("packages/a/node_modules/is-number", "is-number", "6.0.0", "");
        String out = project.scan("npm.resolveLockFile=false");
        assertTrue(out.contains("a/package.json (NPM): 2 dependencies\n" + JsProjects.TREE), out);
    }

    /**
     * With npmClient set to yarn, package a is resolved from its own yarn v1 lock and must give
     * the same tree as the npm cases.
     */
    @Test
    void lernaOverYarn() throws Exception {
        project.write("lerna.json", "{\"packages\":[\"packages/*\"],\"npmClient\":\"yarn\"}")
                .write("package.json", "{\"name\":\"root\",\"private\":true}")
                .write("packages/a/package.json", JsProjects.PACKAGE_JSON.replace("p1", "a"))
                .write("packages/a/yarn.lock", YARN_V1);
        String out = project.scan();
        assertTrue(out.contains("a/package.json (NPM): 2 dependencies\n" + JsProjects.TREE), out);
    }
}
