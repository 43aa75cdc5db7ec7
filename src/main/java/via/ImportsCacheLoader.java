/*
 * Loads a cache entry by running the dot exporter on one directory, targeting a subdir of a new
 * temporary directory with an empty JSON file.
 */
package via;

import com.google.common.cache.CacheLoader;
import com.google.common.io.Files;

import java.io.File;
import java.nio.file.Paths;

final class ImportsCacheLoader extends CacheLoader<String, String> {
	@Override
	public String load(String dir) {
		File subFolder = Paths.get(Files.createTempDir().getAbsolutePath(), "subdir").toFile();
		subFolder.mkdir();
		return DotExporter.INSTANCE.runExporter(
				dir,
				subFolder.getAbsolutePath(),
				DotExporter.createEmptyJsonFile().getAbsolutePath(),
				(x) -> {});
	}
}
