/*
 * Runs the NuGet resolver on temporary .NET project folders through StartSupport.resolve and
 * checks the dependency tree it builds from obj/project.assets.json. Each test writes a csproj, an
 * assets file and, where needed, package files under a packages folder that the assets file names
 * as its package folder, so hashes and module paths point at files the test controls. tree renders
 * the result one line per dependency as name@version, indented two spaces per level.
 */
package org.lorlerix.agent.dependency.resolver.nuget;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.utils.scaResults.ScaRes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorlerix.agent.dependency.resolver.StartSupport.resolve;
import static org.lorlerix.agent.dependency.resolver.StartSupport.tree;
import static org.lorlerix.agent.dependency.resolver.StartSupport.write;

class NugetDependencyResolverTest {

    /**
     * A single package reference; the dependency of that 4.0.1 package on the 2.10.0 one comes
     * only from the assets file.
     */
    private static final String CSPROJ = "<Project Sdk=\"Microsoft.NET.Sdk\">\n"
        + "  <ItemGroup>\n    <PackageReference Include=\"Serilog.Sinks.Console\" Version=\"4.0.1\" />\n  </ItemGroup>\n"
        + "</Project>\n";

    /**
     * One net6.0 target in which the 4.0.1 package depends on the 2.10.0 one; each library's path
     * and the .nupkg.sha512 name in its files list point at a folder under packages, whose path
     * gets a trailing slash so library paths join onto it.
     */
    private static String assets(Path packages) {
        return "{\"version\": 3,\n"
            + " \"targets\": {\"net6.0\": {\n"
            + "   \"Serilog/2.10.0\": {\"type\": \"package\", \"compile\": {\"lib/net5.0/Serilog.dll\": {}}},\n"
            + "   \"Serilog.Sinks.Console/4.0.1\": {\"type\": \"package\", \"dependencies\": {\"Serilog\": \"2.10.0\"},\n"
            + "       \"compile\": {\"lib/net5.0/Serilog.Sinks.Console.dll\": {}}}}},\n"
            + " \"libraries\": {\n"
            + "   \"Serilog/2.10.0\": {\"type\": \"package\", \"path\": \"serilog/2.10.0\",\n"
            + "       \"files\": [\"serilog.2.10.0.nupkg.sha512\", \"lib/net5.0/Serilog.dll\"]},\n"
            + "   \"Serilog.Sinks.Console/4.0.1\": {\"type\": \"package\", \"path\": \"serilog.sinks.console/4.0.1\",\n"
            + "       \"files\": [\"serilog.sinks.console.4.0.1.nupkg.sha512\", \"lib/net5.0/Serilog.Sinks.Console.dll\"]}},\n"
            + " \"packageFolders\": {\"" + packages + "/\": {}},\n"
            + " \"project\": {\"version\": \"1.0.0\"}}";
    }

    @Test
    void resolvesTheAssetsTreeWithTheNupkgSha1(@TempDir Path dir) throws Exception {
        write(dir.resolve("app/app.csproj"), CSPROJ);
        write(dir.resolve("app/obj/project.assets.json"), assets(dir.resolve("packages")));
        // Only the child package's .nupkg exists, so the parent has no package file to hash.
        write(dir.resolve("packages/serilog/2.10.0/serilog.2.10.0.nupkg"), "nupkg bytes");

        List<AgentProjectInfo> projects = resolve(dir, "nuget.resolveDependencies=true");

        assertEquals(1, projects.size());
        List<DependencyInfo> dependencies = projects.get(0).getDependencies();
        assertEquals("Serilog.Sinks.Console@4.0.1\n  Serilog@2.10.0\n", tree(dependencies));
        DependencyInfo serilog = dependencies.get(0).getChildren().get(0);
        // The child's sha1 is the SHA-1 of the .nupkg bytes, and its file name is that .nupkg's
        // name.
        assertEquals(DigestUtils.sha1Hex("nupkg bytes"), serilog.getSha1());
        assertEquals("serilog.2.10.0.nupkg", serilog.getFilename());
        // With no .nupkg on disk the parent gets no sha1, yet it still carries an additional sha1.
        assertNull(dependencies.get(0).getSha1());
        assertNotNull(dependencies.get(0).getAdditionalSha1());
    }

    @Test
    void twoFrameworksSharingPackagesGetATreeEach(@TempDir Path dir) throws Exception {
        String assets = assets(dir.resolve("packages"));
        // Cuts the net6.0 target from its key up to the brace before libraries; appending a copy
        // renamed net7.0 gives the assets file two frameworks sharing the same packages.
        String net6 = assets.substring(assets.indexOf("\"net6.0\""), assets.indexOf("},\n \"libraries\""));
        write(dir.resolve("app/app.csproj"), CSPROJ);
        write(dir.resolve("app/obj/project.assets.json"), assets.replace(net6, net6 + ", " + net6.replace("net6.0", "net7.0")));
        write(dir.resolve("packages/serilog/2.10.0/serilog.2.10.0.nupkg"), "nupkg bytes");

        List<AgentProjectInfo> projects = resolve(dir, "nuget.resolveDependencies=true");

        // Each framework yields its own full tree, so the same two lines appear twice rather than
        // being merged.
        assertEquals("Serilog.Sinks.Console@4.0.1\n  Serilog@2.10.0\nSerilog.Sinks.Console@4.0.1\n  Serilog@2.10.0\n",
                tree(projects.get(0).getDependencies()));
    }

    @Test
    void impactAnalysisWithSystemPackagesMapsTheModulesOfThePackagesFolder(@TempDir Path dir) throws Exception {
        write(dir.resolve("app/app.csproj"), CSPROJ);
        write(dir.resolve("app/obj/project.assets.json"), assets(dir.resolve("packages")));
        // The dll sits at the compile path from the assets file inside the package's folder, so
        // impact analysis can map that module to a real file.
        Path dll = write(dir.resolve("packages/serilog/2.10.0/lib/net5.0/Serilog.dll"), "dll");

        List<AgentProjectInfo> projects = resolve(dir, "nuget.resolveDependencies=true", "enableImpactAnalysis=true",
                "nuget.resolveSystemPackages=true");

        DependencyInfo serilog = projects.get(0).getDependencies().get(0).getChildren().get(0);
        // The module key is the compile path from the assets file and the value is the absolute
        // file under packages.
        assertEquals(dll.toString(), serilog.getAnalysisInputs().getModulesToPaths().get("lib/net5.0/Serilog.dll"));
        // The parent's dll was never written, so its analysis inputs are marked as an empty
        // dependency.
        assertTrue(projects.get(0).getDependencies().get(0).getAnalysisInputs().isEmptyDependency());
    }

    @Test
    void aProjectReferenceTakesItsModuleFromTheReferencedProjectsOutputPath(@TempDir Path dir) throws Exception {
        write(dir.resolve("app/app.csproj"), "<Project Sdk=\"Microsoft.NET.Sdk\">\n  <ItemGroup>\n"
                + "    <ProjectReference Include=\"../Lib/Lib.csproj\" />\n  </ItemGroup>\n</Project>\n");
        write(dir.resolve("app/obj/project.assets.json"), "{\"targets\": {\"net6.0\": {\"Lib/1.0.0\": {\"type\": \"project\","
                + " \"runtime\": {\"bin/placeholder/Lib.dll\": {}}}}},\n"
                + " \"libraries\": {\"Lib/1.0.0\": {\"type\": \"project\", \"path\": \"../Lib/Lib.csproj\"}},\n"
                + " \"packageFolders\": {\"" + dir.resolve("packages") + "/\": {}}, \"project\": {\"version\": \"1.0.0\"}}");
        // The output path uses $(Configuration) and backslashes; only bin/Debug holds a Lib.dll,
        // so that is the folder the test expects.
        write(dir.resolve("Lib/Lib.csproj"), "<Project Sdk=\"Microsoft.NET.Sdk\">\n  <PropertyGroup>\n"
                + "    <OutputPath>bin\\$(Configuration)\\</OutputPath>\n  </PropertyGroup>\n</Project>\n");
        Path dll = write(dir.resolve("Lib/bin/Debug/Lib.dll"), "lib dll");
        // A second copy under obj must not be chosen: the expected module path and sha1 are those
        // of the bin file.
        write(dir.resolve("Lib/obj/Debug/Lib.dll"), "intermediate lib dll");

        List<AgentProjectInfo> projects = resolve(dir, "enableImpactAnalysis=true");

        DependencyInfo lib = projects.get(0).getDependencies().get(0);
        assertEquals("Lib@1.0.0\n", tree(projects.get(0).getDependencies()));
        assertTrue(lib.getIsModule());
        // The module key is relative to the bin folder, Debug/Lib.dll, and not the runtime entry
        // named in the assets file.
        assertEquals(Collections.singletonMap("Debug/Lib.dll", dll.toString()), lib.getAnalysisInputs().getModulesToPaths());
        assertEquals(DigestUtils.sha1Hex("lib dll"), lib.getSha1());
    }

    @Test
    void aBrokenAssetsFileGivesNoProjectAndAParsingResult(@TempDir Path dir) throws Exception {
        Path csproj = write(dir.resolve("app/app.csproj"), CSPROJ);
        // Truncated JSON: resolution gives no project and records a FILE_PARSING result against
        // the csproj path.
        write(dir.resolve("app/obj/project.assets.json"), "{\"targets\": ");

        assertTrue(resolve(dir, "nuget.resolveDependencies=true").isEmpty());
        assertTrue(ScaRes.getInstance().resOfPath(csproj.toString()).stream().anyMatch(res -> res.getResType().equals("FILE_PARSING")));
    }
}
