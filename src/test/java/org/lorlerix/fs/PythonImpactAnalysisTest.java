/*
 * Runs the full start on Python fixtures from src/test/resources/python and checks how many traces
 * to vulnerable elements are printed at each euaMode. Each test calls run, which copies one
 * application folder and the site folder into tmp, writes an agent config for
 * AgentServerStandIn.url() with impact analysis on, captures System.out while Main.run scans both
 * folders, and asserts that the project has one vulnerable library. Two tests seed unparsable .py
 * files before calling run, then look for an EUA message code in the ViaLogger singleton. They
 * clear its list first so that messages from earlier tests do not count.
 */
package org.lorlerix.fs;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.StatusCode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Python reachability analysis from the start: an application folder whose requirements.txt
 * names vulnlib, found in a site-packages folder given with -d; the vulnerable function
 * vulnlib.core:run_command comes from the stand-in server (stubs/agent-server/data.json).
 */
class PythonImpactAnalysisTest {
    /**
     * A relative path, so it resolves against the working directory that the tests run in.
     */
    private static final Path DATA = Paths.get("src", "test", "resources", "python");
    /**
     * The SHA-1 that the vulnerable library is reported under, checked in the trace lines.
     */
    private static final String SHA1 = "6725c6d3637b73f7f4f316d0716f46a6fcff50e3";

    @TempDir
    Path tmp;

    /**
     * app names the fixture folder; euaMode goes into the config as written, where 1 is the rough
     * module-graph level and 2 is the precise call level, judging by the assertions below.
     */
    private String run(String app, String euaMode) throws Exception {
        // copyDirectory merges into an existing target, so files that a test wrote into tmp/app or
        // tmp/site-packages beforehand stay beside the fixture's files.
        FileUtils.copyDirectory(DATA.resolve(app).toFile(), tmp.resolve("app").toFile());
        FileUtils.copyDirectory(DATA.resolve("site").toFile(), tmp.resolve("site-packages").toFile());
        Path config = tmp.resolve("agent.config");
        Files.write(config, Arrays.asList("wss.url=" + AgentServerStandIn.url(), "apiKey=org-key-1", "userKey=user-key-1",
                "productName=Python", "enableImpactAnalysis=true", "euaMode=" + euaMode));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer is UTF-8 and System.out is restored in finally even when the assertion fails,
        // so later tests print normally.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // -d takes both folders joined by a comma, so the package files are scanned together
            // with the application; -appPath points the analysis at requirements.txt.
            assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config.toString(), "-d",
                    tmp.resolve("app") + "," + tmp.resolve("site-packages"), "-appPath", tmp.resolve("app/requirements.txt").toString()}));
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        // Every variant must give exactly one vulnerable library for the project named app,
        // whatever its trace count, including runs where analysis stops.
        assertTrue(printed.contains("Project app: 1 vulnerable libraries"), printed);
        return printed;
    }

    @Test
    void roughModuleGraphAndPreciseCallsReachTheVulnerableFunction() throws Exception {
        // rough: the application file whose imports reach the package file; precise: the calls to the function
        String printed = run("reaching", "1");
        assertTrue(printed.contains(": 1 trace(s) to vulnerable elements"), printed);
        // The SHA-1 and the rough level's element text are checked as separate substrings because
        // the rough level prints the element in its own form, not as core.py:run_command.
        assertTrue(printed.contains(SHA1 + " CVE-2020-0001: ") && printed.contains("core.py@@@&&&run_command%%%vulnlib/core reached from app/app.py"), printed);
        // Emptying tmp lets the second run copy fresh folders and rewrite the config with the new
        // level.
        FileUtils.cleanDirectory(tmp.toFile());
        printed = run("reaching", "2");
        assertTrue(printed.contains(": 1 trace(s) to vulnerable elements"), printed);
        // from the method that calls the package's helper, or the application file holding it
        assertTrue(printed.contains(SHA1 + " CVE-2020-0001: core.py:run_command reached from "), printed);
    }

    @Test
    void callOnAnInstanceOfAClassWithoutInitReachesTheVulnerableFunction() throws Exception {
        // neither the application's Plain nor the package's Loader declares __init__
        assertTrue(run("plain", "2").contains(": 1 trace(s) to vulnerable elements"));
    }

    /**
     * The expected trace reads right to left, from the module-level entry app@3 through run and
     * Loader:load to run_command.
     */
    @Test
    void callMadeAtModuleLevelGivesTheTraceOfItsFile() throws Exception {
        // app.py calls settings.load at its top; load reaches the function through the package's api.py
        assertTrue(run("toplevel", "2").contains("reached from app [run_command@4 <- Loader:load@6 <- run@5 <- load@5 <- app@3]"));
    }

    @Test
    void importedButNeverCalledFunctionHasNoTrace() throws Exception {
        // The function is imported but never called, so the library is still reported, but with
        // zero traces.
        assertTrue(run("dead", "2").contains(": 0 trace(s) to vulnerable elements"));
    }

    @Test
    void applicationFileThatDoesNotParseStopsTheAnalysis() throws Exception {
        // The logger is a shared singleton, so earlier messages are removed before this run.
        ViaLogger.getInstance().getMessages().clear();
        Files.createDirectories(tmp.resolve("app"));
        // A syntax error in an application file: no trace count line is printed at all, Main.run
        // still returns SUCCESS inside run, and EUA270 is logged.
        Files.write(tmp.resolve("app/broken.py"), Arrays.asList("def broken(:", "    pass"));
        String printed = run("reaching", "2");

        assertFalse(printed.contains("trace(s) to vulnerable elements"), printed);
        assertTrue(ViaLogger.getInstance().getMessages().stream().anyMatch(m -> m.getCode() == MessageCode.EUA270));
    }

    @Test
    void packageFileThatDoesNotParseIsReportedAndSkipped() throws Exception {
        ViaLogger.getInstance().getMessages().clear();
        Files.createDirectories(tmp.resolve("site-packages/vulnlib"));
        // The unparsable file sits inside the vulnlib package, and extra.py imports it so the
        // analysis has to reach it.
        Files.write(tmp.resolve("site-packages/vulnlib/broken.py"), Arrays.asList("def broken(:", "    pass"));
        Files.createDirectories(tmp.resolve("app"));
        Files.write(tmp.resolve("app/extra.py"), Arrays.asList("from vulnlib import broken"));
        String printed = run("reaching", "2");

        // The broken package file is skipped and logged as EUA275, while the trace through the
        // fixture's working files is still found.
        assertTrue(printed.contains(": 1 trace(s) to vulnerable elements"), printed);
        assertTrue(ViaLogger.getInstance().getMessages().stream().anyMatch(m -> m.getCode() == MessageCode.EUA275));
    }
}
