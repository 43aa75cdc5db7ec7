package via;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Loads a module file of a package as Node.js runs it: inside the function that gets the module's
 * exports, require, module, __filename and __dirname. The wrapper adds seven lines before the code.
 */
public final class ModuleLoader {

    private ModuleLoader() {
    }

    /**
     * @param packageJson the package's package.json or folder
     */
    public static ModuleSource load(File packageJson, File moduleFile) {
        // A package.json file stands for the folder that holds it. A folder is used as it is.
        File packageDir = packageJson.isDirectory() ? packageJson : packageJson.getParentFile();
        // Rejected when no folder results or when the module is not a regular file.
        if (packageDir == null || !packageDir.isDirectory() || !moduleFile.isFile()) {
            throw new IllegalArgumentException("No module " + moduleFile + " in " + packageJson);
        }
        try {
            String code = new String(Files.readAllBytes(moduleFile.toPath()), StandardCharsets.UTF_8);
            // Backslashes are doubled before quotes are escaped, so a quote's escape is not
            // doubled again. For example, C:\a"b becomes C:\\a\"b inside the string literal.
            String file = PathNormalizer.canonicalPath(moduleFile).replace("\\", "\\\\").replace("\"", "\\\"");
            String dir = PathNormalizer.canonicalPath(packageDir).replace("\\", "\\\\").replace("\"", "\\\"");
            // The code starts on the eighth line of the wrapped text, so line n of the file
            // becomes line n + 7.
            String wrapped = "// module " + moduleFile.getName() + "\n"
                    + "// package " + packageDir.getName() + "\n"
                    + "var module = { exports: {} };\n"
                    + "var exports = module.exports;\n"
                    + "var __filename = \"" + file + "\";\n"
                    + "var __dirname = \"" + dir + "\";\n"
                    + "(function (exports, require, module, __filename, __dirname) {\n"
                    + code + "\n"
                    + "})(exports, require, module, __filename, __dirname);\n";
            // Named by the file name alone, not its path.
            return new ModuleSource(moduleFile.getName(), wrapped);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
