/*
 * Exercises the API V1 client against the local test server. It covers vulnerability profiles by
 * name, error codes for a bad user key or project, a project's inventory and suggested fixes,
 * building the client from a settings file, and failure on an unreachable or malformed URL. Every
 * test shares the one server started per JVM.
 */
package com.lorlerix.jsdk;

import com.lorlerix.jsdk.api.WsApi;
import com.lorlerix.jsdk.api.model.request.GetProjectInventoryRequest;
import com.lorlerix.jsdk.api.model.request.GetProjectSuggestedFixesRequest;
import com.lorlerix.jsdk.api.model.request.GetVulnerabilityProfilesRequest;
import com.lorlerix.jsdk.api.model.response.GetProjectInventoryResponse;
import com.lorlerix.jsdk.api.model.response.GetProjectSuggestedFixesResponse;
import com.lorlerix.jsdk.api.model.response.GetVulnerabilityProfilesResponse;
import com.lorlerix.jsdk.api.model.response.vulnerability.profile.VulnerabilityProfileDto;
import com.lorlerix.jsdk.api.utils.WsApiException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The API V1 jobs of the client through WsApi against the stand-in server (stubs/api-server).
 */
class WsApiTest {

    /**
     * Appends /agent to the server URL, while the settings-file test passes the bare URL; both use
     * the same org token.
     */
    private static WsApi wsApi(String userKey) throws Exception {
        // as the reports build it, from the agent's wss.url
        return WsApi.Builder.create().setBaseUrl(ApiServerStandIn.url() + "/agent")
                .setHeaders(Map.of("Content-Type", "application/json"))
                .setOrgToken("org-acme").setUserKey(userKey).build();
    }

    @Test
    void vulnerabilityProfilesOfTheNamedVulnerabilities() throws Exception {
        // Three names go in, but the size check below shows only two come back; CVE-0000-0000
        // yields no profile.
        GetVulnerabilityProfilesResponse response = wsApi("user-key-ann").call(
                new GetVulnerabilityProfilesRequest(List.of("CVE-2021-23337", "CVE-2017-16137", "CVE-0000-0000")));
        assertNull(response.getErrorCode());
        // toMap throws on two profiles with the same name, so the map size of 2 also proves there
        // are no duplicates.
        Map<String, VulnerabilityProfileDto> profiles = response.getVulnerabilityProfiles().stream()
                .collect(Collectors.toMap(VulnerabilityProfileDto::getName, p -> p));
        assertEquals(2, profiles.size());
        VulnerabilityProfileDto lodash = profiles.get("CVE-2021-23337");
        assertEquals(7.2f, lodash.getCvss3Score());
        assertEquals("HIGH", lodash.getCvss3Severity());
        assertEquals(6.5f, lodash.getScore());
        assertEquals("Upgrade to version lodash - 4.17.21", lodash.getFixResolutionText());
        assertEquals("UPGRADE_VERSION", lodash.getTopFix().getType());
        // A profile without a CVSS v3 score keeps that field null rather than zero.
        assertNull(profiles.get("CVE-2017-16137").getCvss3Score());
    }

    @Test
    void wrongUserKeyOrProjectIsAnErrorCodeInTheAnswer() throws Exception {
        // A wrong user key is reported through the answer's error code rather than an exception,
        // and the profile list stays null.
        GetVulnerabilityProfilesResponse response = wsApi("wrong-key").call(new GetVulnerabilityProfilesRequest(List.of("CVE-2021-23337")));
        assertEquals(5001, response.getErrorCode());
        assertNull(response.getVulnerabilityProfiles());
        // A valid key with an unknown project token gets a different error code.
        GetProjectInventoryResponse inventory = wsApi("user-key-ann").call(new GetProjectInventoryRequest("project-unknown"));
        assertEquals(3001, inventory.getErrorCode());
    }

    @Test
    void projectInventoryAndSuggestedFixes() throws Exception {
        GetProjectInventoryResponse inventory = wsApi("user-key-ann").call(new GetProjectInventoryRequest("project-web"));
        assertNull(inventory.getErrorCode());
        assertEquals("web-app", inventory.getProjectVitals().getName());
        assertEquals("project-web", inventory.getProjectVitals().getToken());
        // For the creation date, only its presence is checked.
        assertNotNull(inventory.getProjectVitals().getCreationDate());
        assertEquals(5, inventory.getLibraries().size());
        // The first library in the server's order is checked by its version and its first license.
        assertEquals("4.17.20", inventory.getLibraries().get(0).getVersion());
        assertEquals("MIT", inventory.getLibraries().get(0).getLicenses().iterator().next().getName());
        GetProjectSuggestedFixesResponse fixes = wsApi("user-key-ann").call(new GetProjectSuggestedFixesRequest("project-web"));
        assertNull(fixes.getErrorCode());
        assertEquals(2, fixes.getSuggestedFixes().size());
        assertEquals("lodash-4.17.20.tgz", fixes.getSuggestedFixes().get(0).getLibraryName());
    }

    @Test
    void settingsFileBuildsTheClient(@TempDir Path dir) throws Exception {
        File settings = dir.resolve("settings.json").toFile();
        // Written into the test's temporary folder; the keys are url, orgToken, userkey (all lower
        // case) and proxy.
        Files.writeString(settings.toPath(), "{\"url\":\"" + ApiServerStandIn.url() + "\",\"orgToken\":\"org-acme\",\"userkey\":\"user-key-ann\",\"proxy\":null}");
        GetVulnerabilityProfilesResponse response = WsApi.Builder.create().buildFromWsSettingsFile(settings)
                .call(new GetVulnerabilityProfilesRequest(List.of("CVE-2017-16137")));
        assertEquals(1, response.getVulnerabilityProfiles().size());
    }

    @Test
    void unreachableServerThrowsAndBadUrlBuildsNothing() throws Exception {
        int closedPort;
        // Port 0 asks the OS for a free port, and the socket closes at the end of the try, so
        // nothing listens there when the client calls.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        WsApi unreachable = WsApi.Builder.create().setBaseUrl("http://localhost:" + closedPort).setTimeout(2000).build();
        assertThrows(WsApiException.class, () -> unreachable.call(new GetVulnerabilityProfilesRequest(List.of("CVE-2021-23337"))));
        // A null request also ends in WsApiException rather than in some other exception.
        assertThrows(WsApiException.class, () -> unreachable.call(null));
        // The builder returns null instead of throwing when the base URL cannot be parsed or is
        // empty.
        assertNull(WsApi.Builder.create().setBaseUrl("not a url").build());
        assertNull(WsApi.Builder.create().setBaseUrl("").build());
    }
}
