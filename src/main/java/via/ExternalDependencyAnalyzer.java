package via;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;

import lorlerix.via.api.vulnerability.ExternalDependencyResult;

/**
 * Finds the modules that an application's source files load from outside its own tree: a bare
 * name ("require('x')", "import ... from 'x'") not installed in the application's modules folder
 * is a global module; a relative path that leads out of the application folder names a local
 * module, the folder of the package.json that holds the target.
 */
public class ExternalDependencyAnalyzer {

	/**
	 * Matches require('x'), import('x'), "from 'x'" and a line-start "import 'x'". MULTILINE lets
	 * ^ match at every line start. Only quoted literals are found.
	 */
	private static final Pattern MODULE_PATTERN = Pattern.compile(
			"(?:require\\s*\\(\\s*|import\\s*\\(\\s*|\\bfrom\\s+|^\\s*import\\s+)['\"]([^'\"]+)['\"]", Pattern.MULTILINE);

	public final String folderPath;
	public final Logger logger;
	public ExternalDependencyResult result;
	private final String modulesFolder;
	private final String sourceExtension;
	private List<Path> sourceFiles = new LinkedList<>();

	/**
	 * @param path the application folder
	 * @param modulesFolder the folder its packages are installed in ("node_modules"), not scanned
	 * @param sourceExtension the extension of the source files (".js")
	 */
	public ExternalDependencyAnalyzer(String path, String modulesFolder, String sourceExtension, Logger logger) {
		this.folderPath = path;
		this.modulesFolder = modulesFolder;
		this.sourceExtension = sourceExtension;
		this.logger = logger;
	}

	/**
	 * Lists the application's source files, leaving out the modules folder.
	 */
	public void prepare() {
		try (Stream<Path> files = Files.walk(Paths.get(folderPath))) {
			// A file is left out when its relative path contains the folder name anywhere in its
			// text.
			sourceFiles = files.filter(file -> file.toString().endsWith(sourceExtension) && Files.isRegularFile(file))
					.filter(file -> !Paths.get(folderPath).relativize(file).toString().contains(modulesFolder))
					.collect(Collectors.toList());
		} catch (IOException e) {
			// On failure sourceFiles keeps its previous list, which is empty if prepare never
			// succeeded.
			logger.debug("ExternalDependencyAnalyzer - failed to list {}: {}", folderPath, e.getMessage());
		}
	}

	/**
	 * prepare must run first; otherwise no files are read and both module sets stay empty.
	 */
	public void analyze() {
		result = new ExternalDependencyResult();
		Set<String> globals = new LinkedHashSet<>();
		Set<String> locals = new LinkedHashSet<>();
		Path root = Paths.get(folderPath).toAbsolutePath().normalize();
		for (Path file : sourceFiles) {
			String content;
			try {
				content = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			} catch (IOException e) {
				logger.debug("ExternalDependencyAnalyzer - failed to read {}: {}", file, e.getMessage());
				continue;
			}
			Matcher matcher = MODULE_PATTERN.matcher(content);
			while (matcher.find()) {
				String module = matcher.group(1);
				// Relative paths ("./", "../") that stay inside the application folder are its own
				// files and are not reported.
				if (module.startsWith(".")) {
					Path target = file.toAbsolutePath().getParent().resolve(module).normalize();
					if (!target.startsWith(root)) {
						// The target need not exist: the nearest ancestor holding a package.json
						// owns it, and without one nothing is reported.
						String owner = packageFolder(target);
						if (owner != null) {
							locals.add(owner);
						}
					}
				} else if (!module.startsWith("/")) {
					String name = packageName(module);
					// Only the package part is checked. Example: "@s/a/lib" counts as global
					// unless node_modules/@s/a exists under the root.
					if (!Files.exists(root.resolve(modulesFolder).resolve(name))) {
						globals.add(name);
					}
				}
			}
		}
		result.getGlobalModules().addAll(globals);
		result.getLocalModules().addAll(locals);
	}

	// "@s/a/lib" -> "@s/a", "a/lib" -> "a"
	private static String packageName(String module) {
		String[] parts = module.split("/");
		// A lone scope such as "@s" stays "@s".
		return module.startsWith("@") && parts.length > 1 ? parts[0] + "/" + parts[1] : parts[0];
	}

	private static String packageFolder(Path target) {
		for (Path folder = target; folder != null; folder = folder.getParent()) {
			if (new File(folder.toFile(), "package.json").isFile()) {
				return folder.toString();
			}
		}
		return null;
	}
}
