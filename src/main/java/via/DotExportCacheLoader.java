/*
 * Runs the shared Python dot exporter with the key as the root and an empty significant-imports
 * file, discarding its log messages.
 */
package via;

import com.google.common.cache.CacheLoader;
import com.google.common.io.Files;

import java.io.File;
import java.nio.file.Paths;

final class DotExportCacheLoader extends CacheLoader<String, String> {

    @Override
    public final String load(final String key) {
        // Each load exports into the subdir child of a fresh temp directory.
        File f = Paths.get(Files.createTempDir().getAbsolutePath(), "subdir").toFile();
        f.mkdir();

        return PythonDotExporter.instance.exportDot(key, f.getAbsolutePath(),
                PythonDotExporter.createEmptyJsonFile().getAbsolutePath(),
                (m) -> {
                });
    }
}
