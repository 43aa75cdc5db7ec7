/*
 * Validates that the configured app path is a package.json whose main entry resolves to a file. It
 * stores a message for the first check that fails and clears the message on success.
 */
package via;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import lorlerix.analysis.vulnerabilities.JavaScript.PackageJson;

public final class JavaScriptScanner extends AbstractLanguageScanner {

    private static final Gson gson = new Gson();

    private String errorMessage;

    @Override
    public final boolean isValid() {
        // Mode 5 skips every path check and leaves any earlier message as it was.
        if (getEuaMode() == 5) {
            return true;
        }
        var appFile = getAppFile();
        // Paths that NodePackages.isScriptFile rejects fail with the main-entry message.
        var packageJson = NodePackages.isScriptFile(appFile) ? appFile : null;
        if (packageJson == null) {
            errorMessage = "Invalid appPath. The path should point to a package.json file with a valid main entry.";
            return false;
        }
        // Spaces and apostrophes anywhere in the absolute path are rejected, each with its own
        // message.
        if (packageJson.getAbsolutePath().contains(" ")) {
            errorMessage = "Invalid appPath. A path with spaces is not supported in JavaScript scans.";
            return false;
        }
        if (packageJson.getAbsolutePath().contains("'")) {
            errorMessage = "Invalid appPath. A path with apostrophe is not supported in JavaScript scans.";
            return false;
        }
        var mainScript = readMainScript(packageJson);
        // main is tried as a file, as a .js file, and as a folder holding index.js, all beside
        // package.json; for example, main lib/app matches lib/app, lib/app.js or lib/app/index.js.
        boolean validPackageJson = mainScript != null
                && (new File(packageJson.getParent(), mainScript).isFile()
                || new File(packageJson.getParent(), mainScript + ".js").isFile()
                || new File(new File(packageJson.getParent(), mainScript), "index.js").isFile());

        if (!validPackageJson) {
            errorMessage = "Invalid appPath. The path should point to a package.json file with a valid main entry.";
            return false;
        }
        errorMessage = null;
        return true;
    }

    private static String readMainScript(File file) {
        try (var reader = Files.newBufferedReader(file.toPath())) {
            // An empty file makes fromJson return null, which is treated as a
            // missing main entry.
            var packageJson = gson.fromJson(reader, PackageJson.class);
            return packageJson == null ? null : packageJson.getMain();
        } catch (JsonSyntaxException | IOException ex) {
            return null;
        }
    }

    @Override
    public final String getErrorMessage() {
        return errorMessage;
    }
}
