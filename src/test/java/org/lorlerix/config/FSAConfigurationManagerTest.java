/*
 * Checks how FSAConfigurationManager builds its properties map: without a file it holds defaults
 * already in the types the code reads, and a config file overrides them. Comma lists become String
 * arrays with the spaces trimmed, and true or false become Booleans. The second constructor
 * argument carries the scan folders of the command line; these go under cmd.d.scan.target and,
 * when the list is not empty, replace the file's d setting.
 */
package org.lorlerix.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FSAConfigurationManagerTest {

    @TempDir
    Path tmp;

    @Test
    void defaultsAreTypedAsTheCodeReadsThem() throws Exception {
        // A null file means defaults only; /scan plays the part of a -d folder from the command
        // line.
        FSAConfigurationManager config = new FSAConfigurationManager(null, Collections.singletonList("/scan"));
        Map<String, Object> map = config.getPropertiesMap();

        assertEquals(Boolean.FALSE, map.get("npm.includeDevDependencies"));
        assertEquals(Boolean.TRUE, map.get("npm.resolveLockFile"));
        assertArrayEquals(new String[]{"Compile"}, (String[]) map.get("sbt.includedScopes"));
        assertEquals("", map.get("euaOffline"));
        assertEquals(Collections.singletonList("/scan"), map.get("cmd.d.scan.target"));
        // With no application paths set, defaultKey still maps to an empty collection rather than
        // being absent.
        assertTrue(config.getAppPathsToDependencyDirs().get("defaultKey").isEmpty());
        assertFalse(config.getPropertyAsBoolean("offline"));
    }

    @Test
    void fileOverridesDefaultsInTheirType() throws Exception {
        File file = tmp.resolve("agent.config").toFile();
        // "Compile, Test" has a space after the comma that the expected array shows trimmed;
        // apiKey ends up as the request's API token; some.other has no default and stays a String.
        Files.write(file.toPath(), ("npm.includeDevDependencies=true\nsbt.includedScopes=Compile, Test\n"
                + "docker.excludes=a.*,b.*\napiKey=key-1\nd=/one,/two\nsome.other=value\n").getBytes(StandardCharsets.UTF_8));

        // An empty folder list leaves the file's d, split on its comma, as the scan target.
        FSAConfigurationManager fromFile = new FSAConfigurationManager(file, Collections.emptyList());
        Map<String, Object> map = fromFile.getPropertiesMap();
        assertEquals(Boolean.TRUE, map.get("npm.includeDevDependencies"));
        assertArrayEquals(new String[]{"Compile", "Test"}, (String[]) map.get("sbt.includedScopes"));
        assertArrayEquals(new String[]{"a.*", "b.*"}, (String[]) map.get("docker.excludes"));
        assertEquals("value", map.get("some.other"));
        assertEquals("key-1", fromFile.getRequest().getApiToken());
        assertEquals(Arrays.asList("/one", "/two"), map.get("cmd.d.scan.target"));

        // the folders of the command line win over those of the file
        FSAConfigurationManager withDirs = new FSAConfigurationManager(file, Collections.singletonList("/three"));
        assertEquals(Collections.singletonList("/three"), withDirs.getPropertiesMap().get("cmd.d.scan.target"));
    }
}
