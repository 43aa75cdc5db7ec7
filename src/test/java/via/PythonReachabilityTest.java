/*
 * Runs the Python reachability pipeline on bundled test resources, all inside a JUnit temp
 * directory. analyze exports the module graph of an application folder plus the vulnlib package,
 * then indexes the exported dot files into a set of source files. It then starts a refinement from
 * app.py over those files and asks whether a function registered on a library keyed "0a1b" is
 * reached. The test reads the pair's second value as the reached flag and looks up the first
 * value's results under the same "0a1b" key.
 */
package via;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.VulnerableEntity;

import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * Python reachability of a package's vulnerable function: the module graph exported with
 * python_parser/export.sh (J5) gives the files of the rough paths, and the AR engine (J6) finds the
 * calls from the application to the function.
 */
class PythonReachabilityTest {

    /**
     * Resolves a class-path resource under python/ to a file-system path; getResource gives null
     * for a missing name, so a wrong name fails here with a NullPointerException.
     */
    private static Path data(String name) throws Exception {
        return Paths.get(PythonReachabilityTest.class.getClassLoader().getResource("python/" + name).toURI());
    }

    private static Pair2<GlobalAnalysisResult, Boolean> analyze(String app, Path work) throws Exception {
        File parserDirectory = PythonFileParserTest.parserDirectory();
        Path appDir = data(app);
        Path vulnlib = data("site/vulnlib");
        // The exporter receives this file, a JSON map from the name vulnlib to the test copy's
        // directory.
        Path sitePackages = Files.write(work.resolve("site_packages.json"),
                ("{\"vulnlib\": \"" + vulnlib + "\"}").getBytes(StandardCharsets.UTF_8));

        // rough: the module graph of the application and the package
        PythonDotExporter exporter = new PythonDotExporter(new File(parserDirectory, "export.sh").getPath(), "python3", m -> { });
        // The dot files land in work/dots, which the indexer below reads; the returned string goes
        // to initialize as the imports JSON.
        String importsJson = exporter.exportDot(appDir.toString(), work.resolve("dots").toString(), sitePackages.toString(), m -> { });
        DotGraphCache cache = new DotGraphCache();
        Set<String> files = new SourceFileCollector(new DotGraphIndexer().indexDirectory(work.resolve("dots").toString(), cache)).allValues();
        // The message argument prints every collected file when core.py is absent.
        assertTrue(files.contains(vulnlib.resolve("core.py").toString()), files.toString());

        // precise: from the application file, through the files of the rough graph
        PythonRefinement refinement = new PythonRefinement();
        refinement.initialize((progress, total) -> { }, appDir.resolve("app.py").toString(), SourceParser.forLanguage(AnalysisContext2.Python),
                importsJson, parserDirectory.toPath(), path -> path, new AnalysisMetadata());
        AnalysisLibVulnerability lib = new AnalysisLibVulnerability("0a1b", "vulnlib", "1.0");
        lib.setVulnerabilityAndCheckAllowList("CVE-2024-0001");
        // The element names core.py by its absolute path, then the function and its module, joined
        // by the separators the refinement expects.
        String element = vulnlib.resolve("core.py") + "@@@&&&run_command%%%vulnlib/core";
        lib.addElement(new VulnerableElement(new VulnerableEntity(element, -1, -1), "CVE-2024-0001"));
        return refinement.analyze(lib, 1, 1f, new RoughEntry("app.py", files));
    }

    @Test
    void applicationCallReachesTheVulnerableFunction(@TempDir Path work) throws Exception {
        Pair2<GlobalAnalysisResult, Boolean> result = analyze("reaching", work);

        assertTrue(result.second);
        // Results are keyed by the id given to AnalysisLibVulnerability above, so both uses of
        // "0a1b" must change together.
        Collection<AnalysisVulnerableElement> elements = result.first.getSha1ToVulnerableElements().get("0a1b");
        AnalysisVulnerableElement element = elements.iterator().next();
        assertEquals("core.py:run_command", element.getElement());
        // Only the first three names are compared, so a trace that goes on to the application file
        // still passes.
        List<String> trace = element.getVulnerableTraces().iterator().next().getCodeInvocations().stream()
                .map(AnalysisCodeInvocation::getMethodName).collect(Collectors.toList());
        // from the vulnerable function back to the application's method (and the file when the
        // trace starts there)
        assertEquals(List.of("run_command", "helper", "Job:start"), trace.subList(0, 3));
    }
}
