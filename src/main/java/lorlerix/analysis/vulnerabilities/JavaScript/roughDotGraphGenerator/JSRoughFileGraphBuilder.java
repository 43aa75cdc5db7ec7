/*
 * Produces a file-level dependency graph in dot format for a set of JavaScript packages: it writes
 * the set to a JSON file, runs a node script extracted from the running jar, and reads the dot
 * file that script writes. analyze calls generateDotGraph, which caches the dot path per package
 * set, so a repeated set rereads the file instead of running node again. Every call, cached or
 * not, advances packageSetIndex, which names the per-set output folder and files, so the order of
 * calls decides the file names. A timeout, an I/O error, a missing-import exception or an
 * unexplained non-zero exit is logged and yields null instead of a graph.
 */
package lorlerix.analysis.vulnerabilities.JavaScript.roughDotGraphGenerator;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Sets;
import org.apache.commons.io.FileUtils;
import org.lorlerix.agent.api.model.DependencyInfo;

import via.AnalysisTarget;
import via.DotGeneratorPaths;
import via.DotGraph2;
import via.JdepsFailureException;
import via.MissingImportException;
import via.MissingImportTypeToken;
import via.PathNormalizer;
import via.ProcessRunner2;
import via.RunningJarLocator;
import via.TextFileWriter;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

/**
 * builds a file-level dependency graph using the custom JavaScript analyzer. <br>
 */
public final class JSRoughFileGraphBuilder extends AnalysisTarget {

	private static ViaLogger logger = ViaLogger.getInstance();

	/** Locates and loads resources that are packaged within this library. */
	private static final RunningJarLocator resourceLocator = RunningJarLocator.INSTANCE;

	private final boolean verbose;

	/** 0 based index of current package set, used in error naming */
	private int packageSetIndex;

	/** caches the generated dot graph per package set to avoid repeated executions of the JS dot generator */
	private Map<Set<DependencyInfo>, Path> dotGraphCache = new HashMap<>();

	public JSRoughFileGraphBuilder() {
		this.verbose = false;
	}

	/**
	 * Gives names such as packageSet_0 and packageSet_1 that follow packageSetIndex.
	 */
	private String packageSetName() {
		return "packageSet_" + this.packageSetIndex;
	}

	@Override
	public final void setRootPath(Path rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Resolves the current set's folder under outputPath, for example outputPath/packageSet_2 when
	 * the index is 2, and canonicalizes it.
	 */
	private String outputDirectory() {
		return PathNormalizer.canonicalPath(this.outputPath.resolve(packageSetName()));
	}

	/**
	 * check if a file is an application file or external package file
	 *
	 * @param filePath
	 * @return true if application false if belongs to external package;
	 */
	private boolean isApplicationFile(String filePath) {
		// Any path containing node_modules anywhere counts as package code, so
		// src/node_modules_helper.js also returns false.
		return !filePath.contains("node_modules");
	}

	/**
	 * Same test as isApplicationFile, written through containsNodeModules, and used on the Babel
	 * syntax failures.
	 */
	private boolean isNotDependencyFile(String filePath) { return !containsNodeModules(filePath); }

	private boolean containsNodeModules(String s) {
		return s.contains("node_modules");
	}

	@Override
	public final void setWorkPath(Path workPath) {
		this.workPath = workPath;
	}

	@Override
	public final DotGraph2 analyze(Set<DependencyInfo> packageSet, Set<File> destinationFiles) {
		// A null string means generation failed and was already logged, so the caller gets null
		// instead of a graph.
		String dotGraph = generateDotGraph(packageSet);
		if (dotGraph != null) {
			return new DotGraph2(dotGraph, destinationFiles);
		}
		else {
			return null;
		}
	}

	private String generateDotGraph(Set<DependencyInfo> packageSet) {
		String dotGraph = null;
		try {
			// The key is the package set itself, so an equal set hits the cache, while a set
			// mutated after being used as a key can miss it.
			Path dotPath = this.dotGraphCache.get(packageSet);
			if (dotPath != null) {
				logger.log(
						"Found cached dot graph for package set: " + packageSet.stream().map(DependencyInfo::getArtifactId)
								.collect(Collectors.joining(", ")));
			}
			else {
				String outputDirectory = outputDirectory();
				DotGeneratorPaths dotGeneratorPaths = new DotGeneratorPaths();
				dotGeneratorPaths.projectPath = this.getRootPath().toString();
				dotGeneratorPaths.entriesPath = this.getWorkPath().toString();
				// All per-set files share the packageSetName prefix inside one folder, so the
				// index must not advance until this call finishes.
				dotGeneratorPaths.dotPath = Paths.get(outputDirectory, packageSetName() + ".dot").toString();
				dotGeneratorPaths.logPath = Paths.get(outputDirectory, packageSetName() + "_js_dot_generator.log").toString();
				// the package set is handed to the generator as a json file
				Path packagesFile = Paths.get(outputDirectory, packageSetName() + ".json");
				// The JSON file is written before the command is built, so it exists when node
				// reads it.
				TextFileWriter.write(new Gson().toJson(packageSet), packagesFile);
				dotGeneratorPaths.packagesPath = packagesFile.toString();
				dotGeneratorPaths.errorPath = Paths.get(outputDirectory, packageSetName() + "_js_dot_generator.err").toString();
				dotGeneratorPaths.missingImportsPath = Paths.get(outputDirectory, packageSetName() + "_missingImports.json").toString();
				// Both optional flags end up in the command, because packagesPath and entriesPath
				// are given non-null strings above.
				List<String> command;
				{
					command = new LinkedList<>();
					command.add("node");
					command.add(PathNormalizer.canonicalPath(
							resourceLocator.getExtractionDir().resolve("JavaScriptDotGenerator/run_main.js")));
					command.add("--projectPath");
					command.add(dotGeneratorPaths.projectPath);
					command.add("--dotPath");
					command.add(dotGeneratorPaths.dotPath);
					command.add("--logPath");
					command.add(dotGeneratorPaths.logPath);
					command.add("--errorPath");
					command.add(dotGeneratorPaths.errorPath);
					command.add("--missingImportsPath");
					command.add(dotGeneratorPaths.missingImportsPath);
					if (dotGeneratorPaths.packagesPath != null) {
						command.add("--packagesPath");
						command.add(dotGeneratorPaths.packagesPath);
					}
					if (dotGeneratorPaths.entriesPath != null) {
						command.add("--entriesPath");
						command.add(dotGeneratorPaths.entriesPath);
					}
				}
				final String[] commandArray = command.toArray(new String[0]);
				logger.log("JS dot generator command: " + String.join(" ", commandArray));

				ProcessRunner2 processRunner = new ProcessRunner2(commandArray);
				// The process timeout in milliseconds is taken from the inherited maxDepth field.
				processRunner.timeoutMillis = this.maxDepth;
				int returnCode = processRunner.execute3();
				String jsOutput = processRunner.output;
				logger.log("JS dot generator process output: " + jsOutput);
				logger.log("JS dot generator exit code: " + returnCode);
				// A non-zero exit is tolerated when the generator listed Babel syntax failures:
				// any application file gives EUA370 and files only under node_modules give EUA375,
				// and processing continues in both cases. With no listed failures the run fails
				// through JdepsFailureException.
				if (returnCode != 0) {
						// first check babel syntax file for unsupported syntax error and report specific message
						File babelSyntaxFile = new File(outputDirectory(), "babel_syntax.json");
						Set<String> failedFiles;
						if (babelSyntaxFile.isFile()) {
							String babelSyntaxFileContent = FileUtils.readFileToString(babelSyntaxFile, StandardCharsets.UTF_8);
							// The file is read as a JSON array of file paths, and a missing file
							// counts as no failures.
							failedFiles = Sets.newHashSet(new Gson().fromJson(babelSyntaxFileContent, String[].class));
						}
						else {
							failedFiles = new HashSet<>();
						}

						if (failedFiles.stream().anyMatch(this::isNotDependencyFile)) {
							logger.error(MessageCode.EUA370, "", "");
						}
						else if (failedFiles.stream().anyMatch(this::containsNodeModules)) {
							logger.error(MessageCode.EUA375, "", "");
						}
						else {
							throw new JdepsFailureException(String.join(" ", commandArray), returnCode,
									"JS dot generator terminated with errors");
						}
					}

				// check for missing imports that are reported, we don't fail when detecting missing import in node_modules
				missingImportsCheck:
				{
					// This check runs after a successful exit and after a tolerated non-zero exit
					// alike.
					File missingImportFile = new File(dotGeneratorPaths.missingImportsPath);
					if (missingImportFile.exists()) {
						List<MissingImport> missingImports = null;
						try {
							missingImports = new Gson().fromJson(Files.newBufferedReader(missingImportFile.toPath()), new MissingImportTypeToken().getType());
							// When every missing import comes from a node_modules file, only a
							// warning is logged and the labeled break skips the general message
							// below. A single application importer is enough to get that general
							// message.
							if (!missingImports.isEmpty() && missingImports.stream().map(
									MissingImport::getImportingSource).noneMatch(this::isApplicationFile)) {
								logger.warn(MessageCode.EUA345 + " missing imports detected in non-application files: " + new Gson().toJson(missingImports));
								break missingImportsCheck;
							}

						}
						catch (IOException e) {
							logger.error("Failed to read missing imports file " + dotGeneratorPaths.missingImportsPath + ": " + e.getMessage());
						}
						String readableMockImports = new Gson().toJson(missingImports);
						logger.log("Encountered missing imports during file graph generation, this could be a reference to uninstalled dependency or use of unsupported import/module semantic (e.g. aliased modules): \n"
								+ readableMockImports + "\n");
					}
				}

				// Only a run that reaches this point is cached, including a tolerated non-zero
				// exit, so a set whose run threw an exception is retried on its next call.
				dotPath = Paths.get(dotGeneratorPaths.dotPath);
				this.dotGraphCache.put(packageSet, dotPath);
			}

			// Cached and fresh paths are both read here, so a dot file deleted after caching shows
			// up as an IOException and a null graph.
			dotGraph = FileUtils.readFileToString(dotPath.toFile(), StandardCharsets.UTF_8);
			logger.log("JS dot generation complete.");
		}
		catch (IOException e) {
			logger.error("IOException in JS dot generation.", e);
		}
		catch (TimeoutException e) {
			logger.log(MessageCode.EUA040 + " timeout in JS dot generation.");
		}
		catch (JdepsFailureException e) {
			logger.error(MessageCode.EUA570, e.output, e);
		}
		catch (MissingImportException e) {
			// The exception carries its own list of missing imports, which is serialized into the
			// error text together with the current set index.
			String readableMockImports = new Gson().toJson(MissingImportException.getMissingImports(e));
			logger.error(MessageCode.EUA340 , "",
					"Encountered missing imports during file graph generation for package set number " +this.packageSetIndex
							+", this could be a reference to uninstalled dependency or use of unsupported import/module semantic (e.g. aliased modules): \n"
					+ readableMockImports + "\n");
		}
		// The index grows on every call, including cache hits and failures, so folder names follow
		// the calls rather than distinct sets.
		this.packageSetIndex++;
		return dotGraph;
	}

	/**
	 * A utility class describing an import to a file that could not be resolved by the dot generator.
	 */
	public static class MissingImport {
		// path to source file from which the import is attempted.
		String importingSource;
		// the source that is attempted to be imported.
		String target;

		/**
		 * Instances come only from Gson, which fills the two fields from the missing-imports JSON.
		 */
		private MissingImport() {
		}

		public String getImportingSource() {
			return importingSource;
		}

		public String getTarget() {
			return target;
		}
	}

}
