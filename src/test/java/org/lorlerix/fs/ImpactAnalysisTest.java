/*
 * Checks the Java reachability analysis at level ROUGH in two ways. The direct tests run the java
 * analysis on a project whose only dependency is lib-1.0.jar and read the GlobalAnalysisResult for
 * reached elements, traces and the status of each CVE. The end-to-end tests run Main on a config
 * and a dependency folder and check the printed counts, trace lines, work folder and messages for
 * a missing application or a bad euaMode. Before each test setUp builds a fresh FSAgentServer
 * talking to the server of AgentServerStandIn and gives ViaLogger a new temporary path.
 */
package org.lorlerix.fs;

import lorlerix.analysis.server.FSAgentServer;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.VulnerabilitiesAnalysis;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.client.LorlerixService;
import org.lorlerix.agent.via.api.InvocationType;
import org.lorlerix.agent.via.api.VulnerabilityAnalysisResult;
import org.lorlerix.utils.StatusCode;
import via.AnalysisLevel;
import via.BaseAnalyzer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Java reachability analysis at level ROUGH (jdeps class graphs), as the start runs it with
 * enableImpactAnalysis: the library's vulnerable elements come from the stand-in server
 * (stubs/agent-server), the application and library jars from src/test/resources/engine/java.
 */
class ImpactAnalysisTest {
    /**
     * A relative path, so the tests must run from the project root for the jars to be found.
     */
    private static final Path DATA = Paths.get("src", "test", "resources", "engine", "java");
    /**
     * Used as the key of lib-1.0.jar in the results and as the prefix of its printed trace lines;
     * it is set on the dependency as is, not computed from the jar.
     */
    private static final String LIB_SHA1 = "cbacfb250652e38c8e00916aec0d2c5379acb1f8";

    @TempDir
    Path tmp;

    /**
     * Recreated in setUp before each test, together with the dependency list it is built from.
     */
    private FSAgentServer server;
    private List<DependencyInfo> dependencies;

    @BeforeEach
    void setUp() throws Exception {
        DependencyInfo lib = new DependencyInfo("com.lib", "lib", "1.0");
        lib.setSha1(LIB_SHA1);
        // The system path lets the analysis open the library jar's classes.
        lib.setSystemPath(DATA.resolve("lib-1.0.jar").toAbsolutePath().toString());
        dependencies = Collections.singletonList(lib);
        AgentProjectInfo project = new AgentProjectInfo();
        // Only the artifactId is given; group and version stay null.
        project.setCoordinates(new Coordinates(null, "java-app", null));
        project.setDependencies(dependencies);
        server = new FSAgentServer(project, new LorlerixService(AgentServerStandIn.url()), "org-key-1", "user-key-1");
        // A new log path for each test keeps one test's log and work files apart from the next
        // one's.
        ViaLogger.getInstance().setNewTempPath();
    }

    /**
     * Runs the ROUGH java analysis on one application path, adds the printed lines to output and
     * returns the global result the analyzer holds once runAnalysis has finished, so the two calls
     * must come in this order.
     */
    private GlobalAnalysisResult analyze(Path appPath, Collection<String> output) {
        // Cast because runAnalysis and getGlobalResult are called on BaseAnalyzer.
        BaseAnalyzer analysis = (BaseAnalyzer) VulnerabilitiesAnalysis.getAnalysis("java", AnalysisLevel.ROUGH.level);
        Map<String, String> metaData = new HashMap<>();
        metaData.put(BaseAnalyzer.APP_PATH, appPath.toAbsolutePath().toString());
        output.addAll(analysis.runAnalysis(server, dependencies, metaData));
        return analysis.getGlobalResult();
    }

    @Test
    void applicationCallingTheLibraryReachesItsVulnerableElement() {
        List<String> output = new java.util.ArrayList<>();
        GlobalAnalysisResult result = analyze(DATA.resolve("app.jar"), output);

        Collection<AnalysisVulnerableElement> reached = result.getSha1ToVulnerableElements().get(LIB_SHA1);
        // One reached element only: CVE-2020-0002's element is not in the library, so it adds
        // nothing to the reached set.
        assertEquals(1, reached.size());
        AnalysisVulnerableElement element = reached.iterator().next();
        assertEquals("com.lib.Helper:eval", element.getElement());
        AnalysisVulnerabilityTrace trace = element.getVulnerableTraces().iterator().next();
        assertEquals("CVE-2020-0001", trace.getVulnerability());
        // the trace runs from the vulnerable element back to the application class that calls the library
        List<AnalysisCodeInvocation> invocations = trace.getCodeInvocations();
        assertTrue(invocations.get(0).getMethodName().startsWith("com.lib.Helper:eval"), invocations.get(0).getMethodName());
        assertEquals("com.lib.Vuln", invocations.get(1).getMethodName());
        // The last invocation is the entry point, an application class of type APPLICATION, named
        // by class alone at this level.
        AnalysisCodeInvocation entry = invocations.get(invocations.size() - 1);
        assertEquals("com.app.Service", entry.getMethodName());
        assertEquals(InvocationType.APPLICATION, entry.getInvocationType());
        assertEquals(VulnerabilityAnalysisResult.Status.SUCCESS, result.getSha1ToCveToStatus().get(LIB_SHA1).get("CVE-2020-0001"));
        // an element the library does not hold cannot be analysed
        assertEquals(VulnerabilityAnalysisResult.Status.FAILURE, result.getSha1ToCveToStatus().get(LIB_SHA1).get("CVE-2020-0002"));
        // The printed line gives the summary, then the invocations from the vulnerable method to
        // the entry joined by <- inside brackets.
        assertTrue(output.contains(LIB_SHA1 + " CVE-2020-0001: com.lib.Helper:eval reached from com.app.Service"
                + " [com.lib.Helper:eval <- com.lib.Vuln <- com.app.Service]"), output.toString());
    }

    /** Runs Main on the applications and a folder holding lib-1.0.jar with the setting; returns what it prints and logs. */
    private String start(String setting, Path... apps) throws Exception {
        // The copy into a new libs folder, used as -d, lets the start find the dependency;
        // Files.copy fails if the jar is already there, so start runs once per test, each with its
        // own tmp.
        Path libs = Files.createDirectories(tmp.resolve("libs"));
        Files.copy(DATA.resolve("lib-1.0.jar"), libs.resolve("lib-1.0.jar"));
        Path config = tmp.resolve("agent.config");
        Files.write(config, Arrays.asList("wss.url=" + AgentServerStandIn.url(), "apiKey=org-key-1", "userKey=user-key-1",
                "productName=Java", "enableImpactAnalysis=true", setting));
        List<String> args = new ArrayList<>(Arrays.asList("-c", config.toString(), "-d", libs.toString()));
        Arrays.stream(apps).forEach(app -> args.addAll(Arrays.asList("-appPath", app.toString())));
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        // stderr is sent to the same buffer, so logged messages are part of the returned text too.
        System.setErr(System.out);
        try {
            // SUCCESS is expected even when one application fails, as the tests for a missing path
            // and a bad euaMode rely on.
            assertEquals(StatusCode.SUCCESS, Main.run(args.toArray(new String[0])));
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        return out.toString("UTF-8");
    }

    @Test
    void theStartAnalysesEachApplicationOnceAgainstTheJarsOfItsDependencyFolder() throws Exception {
        String printed = start("euaMode=1", DATA.resolve("app.jar"), DATA.resolve("app-safe.jar"));
        assertTrue(printed.contains("Project app.jar: 1 vulnerable libraries"), printed);
        // Splitting on the phrase gives one more piece than there are occurrences: two
        // applications give three pieces, so exactly two summary lines.
        assertEquals(2, printed.split("trace\\(s\\) to vulnerable elements").length - 1, printed);
        assertTrue(printed.contains("app.jar: 1 trace(s) to vulnerable elements"), printed);
        assertTrue(printed.contains("app-safe.jar: 0 trace(s) to vulnerable elements"), printed);
        assertTrue(printed.contains(LIB_SHA1 + " CVE-2020-0001: com.lib.Helper:eval reached from com.app.Service"), printed);
    }

    /** the work folder printed holds the result and the log of the coded messages (EUA190: CVE-2020-0002's class is in no jar) */
    @Test
    void theStartPrintsTheWorkFolderOfTheAnalysis() throws Exception {
        ViaLogger.getInstance().getMessages().clear();
        // The work folder is the token after "app.jar: work folder", up to the first whitespace.
        Matcher folder = Pattern.compile("app.jar: work folder (\\S+)").matcher(start("euaMode=1", DATA.resolve("app.jar")));
        assertTrue(folder.find());
        Path work = Paths.get(folder.group(1));
        assertTrue(Files.isRegularFile(work.resolve("data").resolve(BaseAnalyzer.RESULT_FILE)));
        try (Stream<Path> files = Files.list(work)) {
            // findFirst().get() fails the test if no file name starts with log_.
            Path log = files.filter(file -> file.getFileName().toString().startsWith("log_")).findFirst().get();
            assertTrue(Files.readString(log).contains("[EUA190]"));
        }
    }

    @Test
    void theStartNamesAMissingApplicationAndGoesOn() throws Exception {
        // none.jar is never created, yet the start reports it and still returns SUCCESS.
        String printed = start("euaMode=1", tmp.resolve("none.jar"));
        assertTrue(printed.contains("failed: Application path doesn't exist: " + tmp.resolve("none.jar")), printed);
    }

    @Test
    void theStartNamesAnEuaModeThatIsNoNumberAndGoesOn() throws Exception {
        // abc cannot be read as a number, which is reported for the application without stopping
        // the run.
        String printed = start("euaMode=abc", DATA.resolve("app.jar"));
        assertTrue(printed.contains("failed: the euaMode setting is not a number: abc"), printed);
    }

    @Test
    void applicationNotCallingTheVulnerableCodeHasNoTrace() {
        GlobalAnalysisResult result = analyze(DATA.resolve("app-safe.jar"), new java.util.ArrayList<>());

        // app-safe.jar does not reach the vulnerable element, so no SHA-1 has reached elements.
        assertTrue(result.getSha1ToVulnerableElements().isEmpty(), result.getSha1ToVulnerableElements().toString());
    }

    @Test
    void folderWithoutClassesStopsTheAnalysis() throws Exception {
        // The folder holds only a text file, so the analysis throws instead of returning an empty
        // result.
        Path app = Files.createDirectories(tmp.resolve("app"));
        Files.write(app.resolve("README.txt"), Collections.singletonList("no classes"));

        Exception e = assertThrows(Exception.class, () -> analyze(app, new java.util.ArrayList<>()));
        assertTrue(e.getMessage().contains("has no class files"), e.getMessage());
    }
}
