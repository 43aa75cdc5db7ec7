/*
 * Builds an external dependency analyzer from the constructor arguments and later runs it, but
 * only after checking that the analyzer's folder path names an existing directory. The check,
 * prepare and analyze steps all work on the public analyzer field, so replacing that field between
 * construction and the call changes which analyzer runs.
 */
package lorlerix.analysis.vulnerabilities;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

import via.ExternalDependencyAnalyzer;

import lorlerix.via.api.vulnerability.ExternalDependencyResult;

/**
 * Executor class for external dependency analysis
 */
public class ExternalDependencyExecutor {

	public ExternalDependencyAnalyzer externalDependencyAnalysis;

	public ExternalDependencyExecutor(String path, String tmpDirToUnpackElements, String dependencyFile, Logger logger) {
		externalDependencyAnalysis = new ExternalDependencyAnalyzer(path, tmpDirToUnpackElements,dependencyFile, logger);
	}

	/**
	 * @return the analysis result, or null when the analyzed folder path is not an existing directory
	 */
	public ExternalDependencyResult getExternalDependencies() {
		ExternalDependencyAnalyzer analysis = externalDependencyAnalysis;
		File folder;
		// The assignment inside the condition runs only when the path is non-empty, so folder is
		// set before exists and isDirectory use it.
		if (StringUtils.isEmpty(analysis.folderPath) || !(folder = new File(analysis.folderPath)).exists()
				|| !folder.isDirectory()) {
			analysis.logger.info("Could not perform external dependency analysis, illegal folder path: {}", analysis.folderPath);
			return null;
		}
		// prepare runs before analyze, and result is read only after both have returned.
		analysis.prepare();
		analysis.analyze();
		return analysis.result;
	}
}
