/*
 * Runs an external export script through a python command and caches, per normalized directory,
 * the path of the imports.json file that the script writes. exportImports sets the python command
 * on the shared instance, then loadImports asks the cache. The cache's loader calls runExporter on
 * that same instance with a fresh temporary target and an empty JSON file.
 */
package via;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

public final class DotExporter extends ProcessRunner3 {

	private String pythonCommand = "python";

	DotExporter() {
		// The script path is chosen by operating system and normalized; warnings from the
		// permission step are discarded.
		super(DependencyHashes.normalize(ViaUtils.pickByOs("python/export.bat", "python/export.sh")), (x) -> {});
	}
	private static final LoadingCache<String, String> importsCache = CacheBuilder.newBuilder()
			.build(new ImportsCacheLoader());

	static final DotExporter INSTANCE = new DotExporter();

	/**
	 * When set, a non-zero exit is swallowed and the expected result path is still returned.
	 */
	public static boolean ignoreErrors = false;


	private static String loadImports(String dir) {
		try {
			return importsCache.get(DependencyHashes.normalize(dir));
		} catch (ExecutionException e) {
			throw new RuntimeException("Couldn't create imports json file for dir " + dir, e);
		}
	}

	static File createEmptyJsonFile() {
		try {
			File file = File.createTempFile("TypeAnalyzer", "empty.json");
			try (PrintWriter writer = new PrintWriter(file)) {
				writer.println("{}");
			} catch (IOException e) {
				throw new RuntimeException("Couldn't write to file", e);
			}
			return file;
		} catch (IOException e) {
			throw new RuntimeException("Couldn't create temp file", e);
		}
	}

	/**
	 * Runs the import exporter
	 * @param directory root path
	 * @param target target path; the result is read from the subfolder "data" of its parent
	 * @return the path to the imports.json file
	 */
	public final String runExporter(String directory, String target, String empty, Consumer<String> messageConsumer) {

		List<String> commandLine = Arrays.asList("-d", directory,
						"-e", target, "-s", empty);

		LinkedList<String> completeCommand = new LinkedList<>(commandLine);
		completeCommand.add(0, pythonCommand );

		try {
			List<String> cmd = ViaUtils.concatLists(commandLine, completeCommand);
			messageConsumer.accept("Running dot exporter: " + cmd);
			execute4(cmd);
		} catch (CommandException exception) {
			if (!ignoreErrors)
				throw exception;
		}

		// The result lies in data/imports.json beside the target, e.g. target /tmp/x/subdir gives
		// /tmp/x/data/imports.json, built whether or not the file exists.
		File file = new File(DependencyHashes.normalize(Paths.get(new File(target).getParent(), "data", "imports.json").toFile().getAbsolutePath()));
		return file.getAbsolutePath();
	}

	public static String exportImports(String pythonCommand, String root) {
		// The cache is keyed only by directory, so a directory already loaded returns its stored
		// path without running the new command.
		INSTANCE.pythonCommand = pythonCommand;
		return loadImports(root);
	}
}
