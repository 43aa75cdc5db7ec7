/*
 * Resolves R packages from a DESCRIPTION file through StartSupport.resolve and checks the tree
 * built from the packages installed with R. The direct imports form the top level, each with the
 * packages it imports, depends on or suggests nested below; a failing Rscript still yields the
 * project, only without dependencies.
 */
package org.lorlerix.agent.dependency.resolver.r;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.resolve;
import static org.lorlerix.agent.dependency.resolver.StartSupport.tree;
import static org.lorlerix.agent.dependency.resolver.StartSupport.write;

/**
 * Needs `Rscript` (Debian's r-base-core), whose installed.packages() gives the packages.
 */
class RDependencyResolverTest {

    /**
     * Imports spread over indented continuation lines, one with a version constraint, naming three
     * base packages.
     */
    private static final String DESCRIPTION = "Package: demo\nVersion: 0.1\nImports:\n    stats (>= 4.0),\n    stats4,\n    tools\n";

    @Test
    void resolvesTheDescriptionImportsWithTheInstalledPackagesTree(@TempDir Path dir) throws Exception {
        write(dir.resolve("demo/DESCRIPTION"), DESCRIPTION);

        List<AgentProjectInfo> projects = resolve(dir);

        assertEquals(1, projects.size());
        String tree = tree(projects.get(0).getDependencies());
        // the direct imports at the top, the packages they import, depend on or suggest below them
        assertTrue(tree.matches("(?s)stats@4[^\n]*\n .*\ntools@4[^\n]*\n .*"), tree);
        assertTrue(tree.contains("  utils@4"), tree);
        DependencyInfo stats = projects.get(0).getDependencies().stream().filter(d -> d.getArtifactId().equals("stats")).findFirst().get();
        // The system path points at the installed package's own DESCRIPTION file.
        assertTrue(stats.getSystemPath().endsWith("stats/DESCRIPTION"), stats.getSystemPath());
        // stats4 holds graphics and methods, though stats, their sibling under it, imports or suggests them too
        DependencyInfo stats4 = projects.get(0).getDependencies().stream().filter(d -> d.getArtifactId().equals("stats4")).findFirst().get();
        // Children are sorted by artifact id before comparing, so the order the resolver returns
        // them in does not matter.
        assertEquals("[graphics, methods, stats]", stats4.getChildren().stream().map(DependencyInfo::getArtifactId).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void aChildSharedBySiblingsAppearsUnderEach(@TempDir Path dir) throws Exception {
        // parallel imports tools and suggests methods, and both of them suggest codetools
        write(dir.resolve("demo/DESCRIPTION"), "Package: demo\nVersion: 0.1\nImports: parallel\n");

        List<AgentProjectInfo> projects = resolve(dir);

        DependencyInfo parallel = projects.get(0).getDependencies().get(0);
        for (String sibling : new String[]{"methods", "tools"}) {
            DependencyInfo child = parallel.getChildren().stream().filter(d -> d.getArtifactId().equals(sibling)).findFirst().get();
            assertTrue(child.getChildren().stream().anyMatch(d -> d.getArtifactId().equals("codetools")), tree(projects.get(0).getDependencies()));
        }
    }

    @Test
    void anRscriptThatFailsLeavesTheImportsUnresolved(@TempDir Path dir) throws Exception {
        write(dir.resolve("demo/DESCRIPTION"), DESCRIPTION);
        // An .Rprofile that calls stop is put in the project folder so the R run fails.
        write(dir.resolve("demo/.Rprofile"), "stop(\"broken profile\")\n");

        List<AgentProjectInfo> projects = resolve(dir);

        assertEquals(1, projects.size());
        // The project is still reported, only with an empty dependency list.
        assertTrue(projects.get(0).getDependencies().isEmpty());
    }
}
