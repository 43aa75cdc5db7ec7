/*
 * Runs the client's server jobs (inventory update, policy check, vulnerability lookup through
 * FSAgentServer, log upload and the whole start through Main.run) against the server at
 * AgentServerStandIn.url(), and checks what it answers. The helpers npm and project build
 * dependency and project models in memory. The helpers npmFolder and config write a one-package
 * npm app and an agent config into the temporary folder inherited from StartOutputTest, which also
 * captures standard output for the start's printed lines. The policy test relies on the server
 * keeping the project that update sent until checkPolicyCompliance runs with the same keys and
 * product.
 */
package org.lorlerix.fs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import lorlerix.analysis.server.FSAgentServer;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.agent.client.LorlerixService;
import org.lorlerix.agent.client.WssServiceException;
import org.lorlerix.agent.utils.CloudStorage;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.StatusCode;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server jobs against the stand-in server (stubs/agent-server) and its data file.
 */
class ServerJobsTest extends StartOutputTest {

    /**
     * Builds an npm dependency whose second constructor argument is name-version.tgz; for example,
     * npm("debug", "2.6.8") gives debug-2.6.8.tgz, which the policy test expects back as the
     * resource display name. The additional SHA-1 is computed from name, version and the NPM type,
     * so the server can match the library even when no plain sha1 is set.
     */
    private static DependencyInfo npm(String name, String version) {
        DependencyInfo dependency = new DependencyInfo(name, name + "-" + version + ".tgz", version);
        dependency.setDependencyType(DependencyType.NPM);
        dependency.setAdditionalSha1(DependencyInfoUtils.calculateAdditionalSha1(name, version, DependencyType.NPM));
        return dependency;
    }

    /**
     * Wraps the dependencies in a project that has only the middle coordinate, its name, filled
     * in. The server's answers are looked up by that name, as in
     * getProjectNamesToIds().get("policy-app") and getExistingProjects().get("policy-app").
     */
    private static AgentProjectInfo project(String name, DependencyInfo... dependencies) {
        AgentProjectInfo project = new AgentProjectInfo();
        project.setCoordinates(new Coordinates(null, name, null));
        project.setDependencies(Arrays.asList(dependencies));
        return project;
    }

    @Test
    void updateThenCheckPoliciesFindsTheRejectedLibrary() throws Exception {
        // The update sends debug with ms as its child, so the server registers policy-app. The
        // check then sends debug plus lodash under the same name, product and version, so the
        // project counts as existing.
        LorlerixService service = new LorlerixService(AgentServerStandIn.url());
        DependencyInfo debug = npm("debug", "2.6.8");
        debug.getChildren().add(npm("ms", "2.0.0"));
        List<AgentProjectInfo> projects = Collections.singletonList(project("policy-app", debug));

        // The returned map goes from project name to id; a positive id shows the update created
        // the project that the compliance check below must find.
        Integer id = (Integer) service.update("org-key-1", "user-key-1", "Policies", "1.0", projects).getProjectNamesToIds().get("policy-app");
        assertTrue(id > 0);

        DependencyInfo lodash = npm("lodash", "4.17.20");
        List<AgentProjectInfo> changed = Collections.singletonList(project("policy-app", debug, lodash));
        CheckPolicyComplianceResult result = service.checkPolicyCompliance("org-key-1", "user-key-1", "Policies", "1.0", changed);

        // No project is new, because policy-app was registered by the update above.
        assertTrue(result.getNewProjects().isEmpty());
        PolicyCheckResourceNode root = result.getExistingProjects().get("policy-app");
        // The lookups by iterator().next() and skip(1) assume the root lists debug first and
        // lodash second, in the order they were passed to project.
        PolicyCheckResourceNode debugNode = root.getChildren().iterator().next();
        assertEquals("debug-2.6.8.tgz", debugNode.getResource().getDisplayName());
        assertEquals("Reject debug", debugNode.getPolicy().getDisplayName());
        assertEquals("RESOURCE_NAME_REGEX", debugNode.getPolicy().getFilterType());
        // The ms child under debug carries an Approve action, while its parent debug is rejected
        // by a policy filtering on the resource name.
        assertEquals("Approve", debugNode.getChildren().iterator().next().getPolicy().getActionType());
        PolicyCheckResourceNode lodashNode = root.getChildren().stream().skip(1).findFirst().get();
        // lodash is not matched by name but by a filter on vulnerability severity, and its first
        // vulnerability is HIGH.
        assertEquals("VULNERABILITY_SEVERITY", lodashNode.getPolicy().getFilterType());
        assertEquals("HIGH", lodashNode.getResource().getVulnerabilities().iterator().next().getSeverity());
        // only lodash is new to the project
        Collection<?> newResources = result.getProjectNewResources().get("policy-app");
        assertEquals(1, newResources.size());
    }

    @Test
    void checkVulnerabilitiesAnswersTheKnownLibraryWithItsElements() throws Exception {
        LorlerixService service = new LorlerixService(AgentServerStandIn.url());
        // Both libraries get an explicit sha1 because the result is keyed by sha1. left-pad has no
        // entry on the server, so its key must be missing rather than mapped to an empty
        // collection.
        DependencyInfo known = npm("lodash", "4.17.20");
        known.setSha1("1111111111111111111111111111111111111111");
        DependencyInfo unknown = npm("left-pad", "1.3.0");
        unknown.setSha1("2222222222222222222222222222222222222222");
        AgentProjectInfo project = project("vulnerable-app", known, unknown);

        // FSAgentServer takes the project and the same organization and user keys as the other
        // tests; send returns the server's vulnerabilities grouped by dependency SHA-1.
        AnalysisVulnerabilityElements elements = new FSAgentServer(project, service, "org-key-1", "user-key-1")
                .send(project.getDependencies());

        // the server knows lodash by its additional SHA-1; the result has it under its SHA-1 too
        assertTrue(elements.getSha1ToElements().containsKey(known.getSha1()));
        assertFalse(elements.getSha1ToElements().containsKey(unknown.getSha1()));
        AnalysisLibVulnerability vulnerability = elements.getSha1ToElements().get(known.getSha1()).iterator().next();
        assertEquals("CVE-2021-23337", vulnerability.getVulnerability());
        // The flag is true because the match came through the additional SHA-1 that npm()
        // computed, which the next test contrasts with a match by plain sha1.
        assertTrue(vulnerability.isAddedByAdditionalSha1());
        VulnerableElement element = vulnerability.getElementsCopy().get(0);
        assertEquals("lodash.js:template", element.getElement());
        // The first vulnerable element gives the file and function as lodash.js:template, with the
        // line in that file where it starts.
        assertEquals(14821, element.getStartLine());
    }

    @Test
    void checkVulnerabilitiesDoesNotMarkALibraryKnownBySha1AsAddedByAdditionalSha1() throws Exception {
        LorlerixService service = new LorlerixService(AgentServerStandIn.url());
        // A dependency built without npm(), so no additional SHA-1 is set and the server can match
        // it only by the sha1 given below.
        DependencyInfo library = new DependencyInfo("com.lib", "lib", "1.0");
        library.setSha1("cbacfb250652e38c8e00916aec0d2c5379acb1f8");
        AgentProjectInfo project = project("java-app", library);

        AnalysisVulnerabilityElements elements = new FSAgentServer(project, service, "org-key-1", "user-key-1")
                .send(project.getDependencies());

        Collection<AnalysisLibVulnerability> vulnerabilities = elements.getSha1ToElements().get(library.getSha1());
        // The server holds two vulnerabilities for this sha1, and every one must come back with
        // the additional-SHA-1 flag off.
        assertEquals(2, vulnerabilities.size());
        for (AnalysisLibVulnerability vulnerability : vulnerabilities) {
            assertFalse(vulnerability.isAddedByAdditionalSha1());
        }
    }

    @Test
    void logUploadTakesATokenAndIsRefusedForAnUnknownUser() throws Exception {
        String url = AgentServerStandIn.url();
        Path log = tmp.resolve("lorlerix-log.json");
        Files.write(log, "{\"message\":\"scan done\"}".getBytes(StandardCharsets.UTF_8));
        // A known organization and user key pair completes the upload of the JSON file without
        // throwing.
        new CloudStorage(url, "org-key-1", "user-key-1").uploadLogs(log.toString());

        // The same file sent with an unknown user key makes uploadLogs throw, and the exception
        // message carries the server's error text behind a "Server error: " prefix.
        WssServiceException refused = assertThrows(WssServiceException.class,
                () -> new CloudStorage(url, "org-key-1", "unknown-user").uploadLogs(log.toString()));
        assertEquals("Server error: Invalid user key", refused.getMessage());
    }

    /**
     * Writes package.json and a lockfileVersion 3 package-lock.json that both name lodash 4.17.20
     * under scan/app. It returns scan, the parent folder, so the start has to find the manifest
     * one folder down; the log line checked later names this returned folder.
     */
    private Path npmFolder() throws Exception {
        Path app = Files.createDirectories(tmp.resolve("scan/app"));
        Files.write(app.resolve("package.json"), "{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"lodash\":\"4.17.20\"}}".getBytes(StandardCharsets.UTF_8));
        Files.write(app.resolve("package-lock.json"), ("{\"name\":\"app\",\"version\":\"1.0.0\",\"lockfileVersion\":3,\"packages\":{"
                + "\"\":{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"lodash\":\"4.17.20\"}},"
                + "\"node_modules/lodash\":{\"version\":\"4.17.20\"}}}").getBytes(StandardCharsets.UTF_8));
        return tmp.resolve("scan");
    }

    /**
     * Joins the key=value lines with newlines into agent.config and returns its path. Each call
     * overwrites the same file, so the refused config in the last test replaces the first.
     */
    private Path config(String... lines) throws Exception {
        Path config = tmp.resolve("agent.config");
        Files.write(config, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return config;
    }

    @Test
    void offlineTheStartWritesTheUpdateRequestToAFile() throws Exception {
        Path requestFile = tmp.resolve("request.json");
        // With offline=true and offline.requestFile set, the update request ends up in
        // request.json, which the assertions below parse; no wss.url or userKey is given.
        Path config = config("offline=true", "apiKey=org-key-1", "productName=Offline", "offline.requestFile=" + requestFile);

        assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config.toString(), "-d", npmFolder().toString()}));

        // The request holds the product name from the config. Its first project takes artifactId
        // app from package.json, and its first dependency has lodash's version from the lockfile.
        JsonObject request = JsonParser.parseString(new String(Files.readAllBytes(requestFile), StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Offline", request.get("product").getAsString());
        JsonObject project = request.getAsJsonArray("projects").get(0).getAsJsonObject();
        assertEquals("app", project.getAsJsonObject("coordinates").get("artifactId").getAsString());
        assertEquals("4.17.20", project.getAsJsonArray("dependencies").get(0).getAsJsonObject().get("version").getAsString());
    }

    @Test
    void theStartSendsTheInventoryAndStopsWhenTheServerRefusesTheKey() throws Exception {
        String url = AgentServerStandIn.url();
        Path folder = npmFolder();
        Path config = config("wss.url=" + url, "apiKey=org-key-1", "userKey=user-key-1", "productName=Sent", "projectName=sent-app");
        // On success the start prints the project link: the url without /agent, then
        // /Wss/WSS.html#!project;id=. The captured output is passed as the failure message so a
        // mismatch shows what was printed.
        assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config.toString(), "-d", folder.toString()}));
        assertTrue(out.toString(StandardCharsets.UTF_8.name()).contains("Project name: sent-app URL: " + url.replace("/agent", "")
                + "/Wss/WSS.html#!project;id="), out.toString(StandardCharsets.UTF_8.name()));
        // the organization's capabilities turn the upload on: the stand-in got the run's JSON log, gzipped
        JsonArray uploads = JsonParser.parseString(IOUtils.toString(new URL(url.replace("/agent", "/api/v3.0/storage/logs/upload")), StandardCharsets.UTF_8)).getAsJsonArray();
        byte[] gzipped = Base64.getDecoder().decode(uploads.get(uploads.size() - 1).getAsJsonObject().get("file").getAsString());
        String log = IOUtils.toString(new GZIPInputStream(new ByteArrayInputStream(gzipped)), StandardCharsets.UTF_8);
        // Every line is parsed as JSON; one formattedMessage must report exactly one npm manifest
        // found under the scanned folder.
        assertTrue(log.lines().anyMatch(line -> JsonParser.parseString(line).getAsJsonObject().get("formattedMessage").getAsString()
                .equals("npm found 1 manifest file(s) in " + folder)), log);

        // A config with apiKey wrong-key and no user key must end the start with StatusCode.ERROR
        // instead of SUCCESS.
        Path refused = config("wss.url=" + url, "apiKey=wrong-key", "productName=Sent");
        assertEquals(StatusCode.ERROR, Main.run(new String[]{"-c", refused.toString(), "-d", folder.toString()}));
    }
}
