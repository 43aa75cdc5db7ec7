/*
 * Runs real shell commands through Command, each tagged with a CmdRes naming a package manager and
 * a manifest path, and checks which failures ScaRes writes to the file named by the
 * MEND_SCA_RESULTS_FILE property. The property is set before initResults in the test, and clear
 * resets both after it, so the shared ScaRes instance does not carry results into other tests.
 */
package org.lorlerix.utils.scaResults;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.scaResults.dto.CmdRes;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScaResTest {

    @TempDir
    Path tmp;

    @AfterEach
    void clear() {
        System.clearProperty("MEND_SCA_RESULTS_FILE");
        ScaRes.initResults();
    }

    @Test
    void failedCommandsAreStoredInTheResultsFile() throws Exception {
        // The out folder does not exist yet, so storing the results has to create it before the
        // file can be read below.
        Path resFile = tmp.resolve("out/results.json");
        System.setProperty("MEND_SCA_RESULTS_FILE", resFile.toString());
        ScaRes.initResults();

        // Exits with code 3 after one stdout line and one stderr line. The stdout line feeds
        // getOutputLines, and the stderr line ends up in the stored message after "Error
        // lines:<br>".
        Command failing = new Command(tmp.toString(), "sh", "-c", "echo partial; echo broken >&2; exit 3");
        failing.setCmdRes(new CmdRes("npm", "/p/package.json"));
        assertFalse(failing.execute());
        assertEquals("partial", failing.getOutputLines().get(0));

        Command notRecorded = new Command(tmp.toString(), "sh", "-c", "exit 1");
        notRecorded.setCmdRes(new CmdRes("npm", "/q/package.json"));
        // setAppendFailure(false) keeps this failure out of the results file, which the missing
        // /q/package.json key checks below.
        notRecorded.setAppendFailure(false);
        assertFalse(notRecorded.execute());

        // A tool that does not exist never starts, which sets isErrorInProcess, and its stored
        // entry has an empty extra object.
        Command missing = new Command(tmp.toString(), "no-such-tool-here");
        missing.setCmdRes(new CmdRes("pip", "/r/requirements.txt"));
        assertFalse(missing.execute());
        assertTrue(missing.isErrorInProcess());

        ScaRes.getInstance().storeResults();
        assertTrue(ScaRes.getInstance().isStored());

        // Results are keyed by manifest path, and each key holds a list of entries, of which the
        // first is read.
        JsonNode results = new ObjectMapper().readTree(resFile.toFile()).get("results");
        JsonNode npm = results.get("/p/package.json").get(0);
        assertEquals("CMD_EXECUTE", npm.get("resType").asText());
        assertFalse(npm.get("success").asBoolean());
        assertEquals("3", npm.get("extra").get("exitCode").asText());
        assertTrue(npm.get("resMsg").asText().startsWith("Failed to execute command: *sh -c echo partial; echo broken >&2; exit 3*"));
        assertTrue(npm.get("resMsg").asText().contains("Error lines:<br>broken"));
        assertFalse(results.has("/q/package.json"));
        // a command that never started has no exit code
        assertEquals(0, results.get("/r/requirements.txt").get(0).get("extra").size());
    }
}
