package via;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.analysis.vulnerabilities.JavaScript.PackageJson;

/**
 * Reads the package.json of npm packages.
 */
public final class NodePackages {

    private NodePackages() {
    }

    /**
     * The package.json in the folder, or null when there is none or it can't be read.
     */
    public static PackageJson readPackageJson(File folder) {
        File file = new File(folder, "package.json");
        if (!file.isFile()) {
            return null;
        }
        // Read as UTF-8. A file that can't be read or parsed is logged and then treated like a
        // missing one, so callers only ever see null.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, PackageJson.class);
        } catch (IOException | JsonParseException e) {
            ViaLogger.getInstance().log("Failed to read " + file + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Whether the file is a package.json file, the one an npm application's path names.
     */
    public static boolean isScriptFile(File file) {
        // The name must match exactly, so a folder named package.json or a differently cased name
        // does not count.
        return file.isFile() && file.getName().equals("package.json");
    }

    /**
     * The package.json of the package the folder lies in: the nearest one in the folder or above it.
     */
    public static PackageJson findPackageJson(File folder) {
        // Walks up to the filesystem root. A package.json that fails to parse is skipped and the
        // search goes on in the folders above it.
        for (File dir = folder; dir != null; dir = dir.getParentFile()) {
            PackageJson packageJson = readPackageJson(dir);
            if (packageJson != null) {
                return packageJson;
            }
        }
        return null;
    }
}
