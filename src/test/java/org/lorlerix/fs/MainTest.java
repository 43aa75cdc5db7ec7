/*
 * Runs Main.run end to end on an npm project with one dependency in offline mode, checks the
 * printed report of a successful scan, and checks the ERROR status for bad arguments or a missing
 * config file; tmp and the captured output out are inherited from StartOutputTest.
 */
package org.lorlerix.fs;

import org.junit.jupiter.api.Test;
import org.lorlerix.utils.StatusCode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest extends StartOutputTest {

    @Test
    void startResolvesTheFoldersProjectsAndReportsThem() throws Exception {
        Path app = Files.createDirectories(tmp.resolve("scan/app"));
        Files.write(app.resolve("package.json"), "{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"ms\":\"2.1.3\"}}".getBytes(StandardCharsets.UTF_8));
        Files.write(app.resolve("package-lock.json"), ("{\"name\":\"app\",\"version\":\"1.0.0\",\"lockfileVersion\":3,\"packages\":{"
                + "\"\":{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"ms\":\"2.1.3\"}},"
                + "\"node_modules/ms\":{\"version\":\"2.1.3\"}}}").getBytes(StandardCharsets.UTF_8));
        Path config = tmp.resolve("agent.config");
        // offline=true with a request file keeps the scan local, the request file path is written
        // with forward slashes on every platform, and dev dependencies are left out of the count.
        Files.write(config, ("offline=true\noffline.requestFile=" + tmp.resolve("update-request.json").toString().replace('\\', '/')
                + "\nnpm.includeDevDependencies=false\n").getBytes(StandardCharsets.UTF_8));

        // Only -c and -d are given here, with no -appPath, so the resolvers find the project by
        // walking the scan folder.
        StatusCode code = Main.run(new String[]{"-c", config.toString(), "-d", tmp.resolve("scan").toString()});

        String report = out.toString(StandardCharsets.UTF_8.name());
        assertEquals(StatusCode.SUCCESS, code, report);
        assertTrue(report.contains("Scanning " + tmp.resolve("scan") + " with the resolvers: npm"), report);
        // One dependency: ms, taken from the lock file's node_modules entry, and the next check
        // confirms that its version 2.1.3 is printed.
        assertTrue(report.contains("(NPM): 1 dependencies"), report);
        assertTrue(report.contains("@2.1.3"), report);
        assertTrue(report.contains("Found 1 project(s)"), report);
    }

    @Test
    void startRefusesWrongArgumentsAndMissingInput() throws Exception {
        // Three refusals: an unknown option, a config path that does not exist, and no arguments
        // at all.
        assertEquals(StatusCode.ERROR, Main.run(new String[]{"-x"}));
        assertEquals(StatusCode.ERROR, Main.run(new String[]{"-c", tmp.resolve("none.config").toString(), "-d", tmp.toString()}));
        assertEquals(StatusCode.ERROR, Main.run(new String[0]));
    }
}
