/*
 * Finds npm packages a project references beyond its own tree. ExternalDependencyExecutor, given
 * the project folder, "node_modules" and ".js", reports global and local module references.
 * collect drives the flow. Global module names are looked up under the npm global prefix and
 * turned into a deduplicated hierarchy. Then each local module folder other than the project's own
 * is searched for package.json files, which NpmFsCollector resolves. The prefix comes from running
 * "npm config get prefix", so empty output yields a warning and no global results.
 */
package org.lorlerix.agent.dependency.resolver.js.npm;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.Constants;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

import lorlerix.analysis.vulnerabilities.ExternalDependencyExecutor;
import lorlerix.via.api.vulnerability.ExternalDependencyResult;

public class NpmAdditionalDependencies {

	private static final Logger logger = LoggerFactory.getLogger(NpmAdditionalDependencies.class);

	private static final String GET_ARGUMENT = "get";
	private static final String PREFIX_ARGUMENT = "prefix";

	/**
	 * A single collector instance serves every local package.json; collect resets its root
	 * manifest and global flag before each use.
	 */
	private final NpmFsCollector npmFsCollector;

	public NpmAdditionalDependencies(Map<String, Object> properties) {
		npmFsCollector = new NpmFsCollector(properties, JsDownloader.getInstance());
	}

	/**
	 * Each global package.json becomes a direct dependency keyed by its folder path. Its children
	 * come from JsUtils.findChildrenPaths, and buildHierarchyTreeDeduped then links the entries
	 * into trees.
	 */
	public Collection<DependencyInfo> resolveGlobalPackages(ExternalDependencyResult modules, String rootManifest) {
		logger.debug("resolveGlobalPackages - START, modules size: {}", modules.getGlobalModules().size());
		List<DependencyInfo> dependencies = new LinkedList<>();
		Map<String, DependencyInfo> depInfos = new HashMap<>();
		Map<String, Set<String>> dep2Children = new HashMap<>();
		Set<String> directs = new HashSet<>();
		String globalDir = getNpmGlobalFolder(rootManifest);
		List<File> globalPackageJsons = extractGlobalJsons(modules, globalDir);
		// Covers both a failed prefix lookup (null globalDir) and global modules whose
		// package.json is not under that folder.
		if (globalPackageJsons.isEmpty()) {
			logger.debug("resolveGlobalPackages - END, didn't find any global package.json files");
			return dependencies;
		}
		
		for (File file : globalPackageJsons) {
			String depPath = file.getParent();
			NpmPackageJson pj = JsUtils.parsePackageJson(file);
			// Unparsable (null) or invalid package.json files are skipped without a warning.
			if (pj != null && pj.isValid()) {
				Set<String> childrenPaths = JsUtils.findChildrenPaths(globalDir, pj, depPath);
				DependencyInfo di = JsUtils.createDependencyInfo(pj, file);
				// depInfos, directs and dep2Children all use the same folder path as key.
				depInfos.put(depPath, di);
				directs.add(depPath);
				dep2Children.put(depPath, childrenPaths);
			}
		}
		dependencies.addAll(DependencyInfoUtils.buildHierarchyTreeDeduped(directs, dep2Children, depInfos));

		logger.debug("resolveGlobalPackages - END, found {} direct dependencies", dependencies.size());
		return dependencies;
	}

	/**
	 * Skips a module only when its string equals the manifest's parent folder exactly, so the same
	 * folder spelled differently is still scanned. The paths from getDirectoryContent are joined
	 * back onto the module folder with new File(module, path).
	 */
	public List<File> extractLocalJsons(File packageJsonFile, ExternalDependencyResult result) {
		List<File> localPackageJsons = new LinkedList<>();
		result.getLocalModules().forEach(module -> {
			if (!packageJsonFile.getParent().equals(module)) {
				FilesScanner fs = new FilesScanner();
				String[] directoryContent = fs.getDirectoryContent(module, new String[] { "package.json" },
						new String[] { Constants.NODE_MODULES_PATTERN }, false, false, false);
				for (String packageJsonPath : directoryContent) {
					localPackageJsons.add(new File(module, packageJsonPath));
				}
			}
		});
		return localPackageJsons;
	}

	/**
	 * A new executor is built on each call and works on the folder that contains the given
	 * package.json.
	 */
	public ExternalDependencyResult getAnalysisModules(File packageJson) {
		ExternalDependencyExecutor analysis = new ExternalDependencyExecutor(packageJson.getParentFile().getPath(),
				"node_modules", ".js", logger);
		return analysis.getExternalDependencies();
	}

	public List<DependencyInfo> collect(File packageJsonFile, String rootManifest) {
		logger.debug("npm.resolveAdditionalDependencies=true, trying to resolve additional dependencies");
		ExternalDependencyResult modules = getAnalysisModules(packageJsonFile);
		// Global results come first in the returned list, followed by each local package.json's
		// dependencies in the order the files were found.
		List<DependencyInfo> dependencies = new LinkedList<>(resolveGlobalPackages(modules, rootManifest));
		List<File> localPackageJsons = extractLocalJsons(packageJsonFile, modules);
		if (!localPackageJsons.isEmpty()) {
			for (File localJson : localPackageJsons) {
				// The shared collector is reconfigured before every call with the root manifest
				// and setGlobalPackages(true), even though these files come from local modules.
				npmFsCollector.setRootManifest(rootManifest);
				npmFsCollector.setGlobalPackages(true);
				List<DependencyInfo> fbDeps = npmFsCollector.collectDependencies(localJson.getAbsolutePath(),
						localJson.getParent());
				// A null result from the collector is skipped rather than added.
				if (fbDeps != null) {
					dependencies.addAll(fbDeps);
				}
			}
		}
		return dependencies;
	}

	private String[] getGlobalPathCommand() {
		return new String[] { JsUtils.NPM_COMMAND, "config", GET_ARGUMENT, PREFIX_ARGUMENT };
	}

	private String getNpmGlobalFolder(String rootManifest) {
		String globalPath = null;
		// Runs in the current working directory. The exit status is ignored, and only the first
		// output line is used.
		Command cmd = new Command(".", getGlobalPathCommand());
		cmd.execute();
		List<String> lines = cmd.getOutputLines();
		// With no output, a WARN result of type FILE_NOT_FOUND is recorded against rootManifest
		// and null is returned, which extractGlobalJsons treats as having no global folder.
		if (lines.isEmpty()) {
			logger.debug("Couldn't find npm global path");
			ScaRes.getInstance().addProjRes(rootManifest, "npm", LevelEnum.WARN,
					ResTypeEnum.FILE_NOT_FOUND,
					"The parameter npm.resolveAdditionalDependencies is true, but the npm global path was not found");
		} else {
			// Global packages are in <prefix>/node_modules on Windows, <prefix>/lib/node_modules elsewhere.
			globalPath = OsUtils.isWindows() ? lines.get(0) : Paths.get(lines.get(0), "lib").toString();
		}
		return globalPath;
	}

	/**
	 * Example: prefix /usr/local on a non-Windows system gives globalPathDir /usr/local/lib, so
	 * module "eslint" is looked up at /usr/local/lib/node_modules/eslint/package.json. On Windows,
	 * prefix C:\npm gives C:\npm\node_modules\eslint\package.json.
	 */
	private List<File> extractGlobalJsons(ExternalDependencyResult result, String globalPathDir) {
		List<File> globalPackageJsons = new LinkedList<>();
		// A null or blank directory returns an empty list without touching the module names.
		if (StringUtils.isNotBlank(globalPathDir)) {
			logger.debug("Found global path: {}", globalPathDir);
			result.getGlobalModules().forEach(globalDep -> {
				File file = Paths.get(globalPathDir, "node_modules", globalDep, "package.json")
						.toFile();
				// Modules with no package.json under the global folder are dropped silently.
				if (file.exists()) {
					globalPackageJsons.add(file);
				}
			});
		}
		return globalPackageJsons;
	}
}
