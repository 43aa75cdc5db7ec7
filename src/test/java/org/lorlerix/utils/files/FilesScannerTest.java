/*
 * Checks FilesScanner.getDirectoryContent on a small tree of empty files: include and exclude glob
 * patterns, case sensitivity and a folder that does not exist. Results come back as paths relative
 * to the scanned folder.
 */
package org.lorlerix.utils.files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FilesScannerTest {

    @TempDir
    Path tmp;

    private void touch(String path) throws IOException {
        Path file = tmp.resolve(path);
        Files.createDirectories(file.getParent());
        Files.createFile(file);
    }

    /**
     * Replaces backslashes with slashes so the expected relative paths compare equal on Windows
     * too; a HashSet drops order from the comparison.
     */
    private Set<String> scan(String[] includes, String[] excludes, boolean caseSensitive) {
        String[] found = new FilesScanner().getDirectoryContent(tmp.toString(), includes, excludes, false, caseSensitive, false);
        Set<String> paths = new HashSet<>();
        Arrays.stream(found).forEach(path -> paths.add(path.replace('\\', '/')));
        return paths;
    }

    @Test
    void includesAndExcludesSelectTheFilesOfAFolder() throws IOException {
        touch("package.json");
        touch("app/package.json");
        touch("app/node_modules/lib/package.json");
        touch("web/PACKAGE.JSON");
        touch("app/src/index.js");

        String[] manifests = {"**/package.json"};
        String[] nodeModules = {"**/node_modules/**"};
        // The exclude drops app/node_modules/lib/package.json, and web/PACKAGE.JSON is left out
        // here only because the match is case sensitive, as the next assertion shows.
        assertEquals(new HashSet<>(Arrays.asList("package.json", "app/package.json")), scan(manifests, nodeModules, true));
        assertEquals(new HashSet<>(Arrays.asList("package.json", "app/package.json", "web/PACKAGE.JSON")),
                scan(manifests, nodeModules, false));
        // a pattern without folders matches at the top only
        assertEquals(new HashSet<>(Arrays.asList("package.json")), scan(new String[]{"package.json"}, new String[0], true));
        // ** stands for the src folder between app and the file, so index.js one folder below app
        // matches.
        assertEquals(new HashSet<>(Arrays.asList("app/src/index.js")), scan(new String[]{"app/**/*.js"}, new String[0], true));
        // The shorter overload on a folder that does not exist returns an empty array rather than
        // throwing.
        assertEquals(0, new FilesScanner().getDirectoryContent(tmp.resolve("missing").toString(), manifests, nodeModules).length);
    }
}
