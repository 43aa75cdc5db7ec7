/*
 * Checks the human-readable policy tables and the SARIF file from a run of Main against
 * AgentServerStandIn.url(), plus one table built directly from model objects. runOnApp writes an
 * npm project with lodash and debug, where debug pulls in ms. It also writes a config with the
 * given user key and extra settings, runs Main, and then runs PreSystemExitRunners so that work
 * deferred to exit is done before the test reads its output. The status code carries the outcome.
 * POLICY_VIOLATION is returned once the HIGH findings reach sarif.threshold.high, for example 1
 * finding with threshold 1. SUCCESS is returned below the threshold, or when the server refuses
 * the user key.
 */
package org.lorlerix.fs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.Test;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.agent.api.model.RequestPolicyInfo;
import org.lorlerix.agent.api.model.ResourceInfo;
import org.lorlerix.agent.api.model.VulnerabilityInfo;
import org.lorlerix.reports.human.SecurityPolicyViolationLibraryTable;
import org.lorlerix.utils.PreSystemExitRunners;
import org.lorlerix.utils.StatusCode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The policy reports from the start, against the stand-in server (stubs/agent-server): lodash
 * 4.17.20 has a HIGH vulnerability that a security policy rejects, debug 2.6.8 is rejected by name.
 */
class ReportsTest extends StartOutputTest {

    /**
     * The settings are appended one per line after productName; the project is always written to
     * scan/app, so a second call rewrites the same files.
     */
    private StatusCode runOnApp(String userKey, String... settings) throws Exception {
        Path app = Files.createDirectories(tmp.resolve("scan/app"));
        Files.write(app.resolve("package.json"), "{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"lodash\":\"4.17.20\",\"debug\":\"2.6.8\"}}"
                .getBytes(StandardCharsets.UTF_8));
        // The lock file nests ms 2.0.0 under debug, giving three packages in node_modules.
        Files.write(app.resolve("package-lock.json"), ("{\"name\":\"app\",\"version\":\"1.0.0\",\"lockfileVersion\":3,\"packages\":{"
                + "\"\":{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"lodash\":\"4.17.20\",\"debug\":\"2.6.8\"}},"
                + "\"node_modules/lodash\":{\"version\":\"4.17.20\"},"
                + "\"node_modules/debug\":{\"version\":\"2.6.8\",\"dependencies\":{\"ms\":\"2.0.0\"}},"
                + "\"node_modules/ms\":{\"version\":\"2.0.0\"}}}").getBytes(StandardCharsets.UTF_8));
        Path config = tmp.resolve("agent.config");
        Files.write(config, ("wss.url=" + AgentServerStandIn.url() + "\napiKey=org-key-1\nuserKey=" + userKey
                + "\nproductName=Reports\n" + String.join("\n", settings)).getBytes(StandardCharsets.UTF_8));
        // -d names the whole scan folder, so any project folder added under it later, such as
        // other, is picked up by the next call.
        StatusCode code = Main.run(new String[]{"-c", config.toString(), "-d", tmp.resolve("scan").toString()});
        // Runs whatever was registered to run before exit, so its effects are present when the
        // test reads the output.
        PreSystemExitRunners.runAll();
        return code;
    }

    @Test
    void rejectedVulnerableLibraryIsPrintedAsTableAndAsSarifPastTheThreshold() throws Exception {
        // With sarif.threshold.high=1, the single HIGH finding on lodash reaches the threshold and
        // the run returns POLICY_VIOLATION.
        StatusCode code = runOnApp("user-key-1", "human=true", "sarif.generate=true", "sarif.outputFolder=" + tmp,
                "sarif.threshold.high=1");

        assertEquals(StatusCode.POLICY_VIOLATION, code);
        String report = out.toString(StandardCharsets.UTF_8.name());
        assertTrue(report.contains("Found 1 libraries violating security policies in project 'app'"), report);
        // (?s) lets .* cross line breaks, and " +" allows the padding that aligns the table's
        // columns.
        assertTrue(report.matches("(?s).*\\| lodash-4\\.17\\.20\\.tgz \\| HIGH +\\| CVE-2021-23337 \\| Upgrade to version lodash - 4\\.17\\.21 \\|.*"), report);
        assertTrue(report.contains("Found 1 other policy violations in project 'app'"), report);
        assertTrue(report.matches("(?s).*\\| debug-2\\.6\\.8\\.tgz +\\| Resource Name Glob Pattern \\| Reject debug +\\|.*"), report);

        JsonObject sarif = JsonParser.parseString(new String(Files.readAllBytes(tmp.resolve("report.sarif")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonArray results = sarif.getAsJsonArray("runs").get(0).getAsJsonObject().getAsJsonArray("results");
        // Two results: lodash's CVE and debug's rejection by name. The loop checks that both have
        // message.text and no top-level fixes, while lodash's upgrade advice sits under
        // properties.fixes.
        assertEquals(2, results.size());
        boolean lodash = false;
        for (int i = 0; i < results.size(); i++) {
            JsonObject result = results.get(i).getAsJsonObject();
            // SARIF 2.1.0 wants each result's message, and a fix only with a region to replace
            assertTrue(result.getAsJsonObject("message").has("text"));
            assertFalse(result.has("fixes"));
            if (result.get("ruleId").getAsString().equals("CVE-2021-23337")) {
                lodash = true;
                assertEquals("CVE-2021-23337 in lodash-4.17.20.tgz", result.getAsJsonObject("message").get("text").getAsString());
                assertEquals("HIGH", result.getAsJsonObject("properties").getAsJsonObject("score").get("severity").getAsString());
                assertEquals("Upgrade to version lodash - 4.17.21", result.getAsJsonObject("properties").getAsJsonArray("fixes")
                        .get(0).getAsJsonObject().getAsJsonObject("description").get("text").getAsString());
            }
        }
        // This fails if no result carried the lodash CVE, which the loop alone would let pass.
        assertTrue(lodash);
    }

    @Test
    void sarifHasTheFindingsOfANewProjectBesideAnExistingOne() throws Exception {
        // With threshold 2, one project with one HIGH finding stays below it, so the first run
        // returns SUCCESS.
        String[] sarif = {"sarif.generate=true", "sarif.outputFolder=" + tmp, "sarif.threshold.high=2"};
        assertEquals(StatusCode.SUCCESS, runOnApp("user-key-1", sarif));
        // app now exists on the server; the project other, new, has lodash too
        Path other = Files.createDirectories(tmp.resolve("scan/other"));
        Files.write(other.resolve("package.json"), "{\"name\":\"other\",\"version\":\"1.0.0\",\"dependencies\":{\"lodash\":\"4.17.20\"}}"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(other.resolve("package-lock.json"), ("{\"name\":\"other\",\"version\":\"1.0.0\",\"lockfileVersion\":3,\"packages\":{"
                + "\"\":{\"name\":\"other\",\"version\":\"1.0.0\",\"dependencies\":{\"lodash\":\"4.17.20\"}},"
                + "\"node_modules/lodash\":{\"version\":\"4.17.20\"}}}").getBytes(StandardCharsets.UTF_8));

        // Now lodash is HIGH in both projects, giving 2 findings at threshold 2, and the SARIF
        // holds 3 results: app's two plus other's lodash.
        assertEquals(StatusCode.POLICY_VIOLATION, runOnApp("user-key-1", sarif));
        String report = new String(Files.readAllBytes(tmp.resolve("report.sarif")), StandardCharsets.UTF_8);
        assertEquals(3, JsonParser.parseString(report).getAsJsonObject().getAsJsonArray("runs").get(0).getAsJsonObject()
                .getAsJsonArray("results").size());
        // The results of the new project point at its package.json by full path.
        assertTrue(report.contains(other.resolve("package.json").toString()), report);
    }

    @Test
    void noTableWhenTheServerAnswersAnErrorCode() throws Exception {
        // the V1 API refuses the user key: the profiles call answers an error code
        StatusCode code = runOnApp("unknown-user", "human=true");

        // A refused user key leads to no table, and the run still returns SUCCESS.
        assertEquals(StatusCode.SUCCESS, code);
        assertFalse(out.toString(StandardCharsets.UTF_8.name()).contains("violating security policies"));
    }

    @Test
    void noSarifIsWrittenWhenTheVulnerabilityProfilesCannotBeRead() throws Exception {
        // the V1 API refuses the user key, while the policy check still finds the HIGH vulnerability
        StatusCode code = runOnApp("unknown-user", "sarif.generate=true", "sarif.outputFolder=" + tmp,
                "sarif.threshold.high=1");

        assertEquals(StatusCode.SUCCESS, code);
        // Even though the HIGH finding passes threshold 1, no report.sarif exists and the status
        // stays SUCCESS.
        assertFalse(Files.exists(tmp.resolve("report.sarif")));
    }

    @Test
    void aBlankTopFixIsPrintedAsNotAvailable() throws Exception {
        // The result is built by hand with one new project, app, whose root has a single child
        // pairing lodash with a severity policy.
        VulnerabilityInfo vulnerability = new VulnerabilityInfo();
        vulnerability.setName("CVE-2021-23337");
        vulnerability.setSeverity("HIGH");
        ResourceInfo lodash = new ResourceInfo();
        lodash.setDisplayName("lodash-4.17.20.tgz");
        lodash.getVulnerabilities().add(vulnerability);
        RequestPolicyInfo policy = new RequestPolicyInfo();
        policy.setDisplayName("Reject high severity vulnerabilities");
        policy.setFilterType("VULNERABILITY_SEVERITY");
        policy.setActionType("Reject");
        PolicyCheckResourceNode node = new PolicyCheckResourceNode();
        node.setResource(lodash);
        node.setPolicy(policy);
        PolicyCheckResourceNode root = new PolicyCheckResourceNode();
        root.getChildren().add(node);
        CheckPolicyComplianceResult result = new CheckPolicyComplianceResult();
        result.getNewProjects().put("app", root);

        // The map goes from vulnerability name to top fix; the value holds only spaces, a tab and
        // a newline, so it counts as blank.
        SecurityPolicyViolationLibraryTable table = new SecurityPolicyViolationLibraryTable(result,
                Collections.singletonMap("CVE-2021-23337", " \t\n "));
        // buildHumanTable must report a table to print before printTable writes it to the captured
        // output.
        assertTrue(table.buildHumanTable());
        table.printTable();
        String report = out.toString(StandardCharsets.UTF_8.name());
        // The blank top fix is printed as N/A in the fix column.
        assertTrue(report.matches("(?s).*\\| lodash-4\\.17\\.20\\.tgz \\| HIGH +\\| CVE-2021-23337 \\| N/A +\\|.*"), report);
    }
}
