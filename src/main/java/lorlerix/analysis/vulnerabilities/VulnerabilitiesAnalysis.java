package lorlerix.analysis.vulnerabilities;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.lorlerix.agent.api.model.DependencyInfo;

import via.AnalysisSettings;
import via.AnalysisLevel;
import via.AnalysisResult;
import via.DotNetAnalyzer;
import via.JavaArchiveAnalyzer;
import via.JsFrontendAnalyzer;
import via.NodeJsVulnerabilityAnalyzer;
import via.PipRequirementsAnalyzer;
import via.ViaException;

import lorlerix.analysis.server.ServerSender;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * interface for vulnerabilities analysis listing known vulnerabilities and their introduction in files.
 */
public interface VulnerabilitiesAnalysis {

	/**
	 * Level used by the one-argument getAnalysis.
	 */
	AnalysisLevel defaultLevel = AnalysisLevel.ROUGH;

	/**
	 * creates an analysis for the given language and level
	 */
	static VulnerabilitiesAnalysis createAnalysis(String language, AnalysisLevel level) {
		// Dispatch is on the config's language and mode, not on the raw arguments.
		AnalysisSettings analysisConfig = new AnalysisSettings(language, level, null);
		switch (analysisConfig.language) {
			case "java": {
				return new JavaArchiveAnalyzer(analysisConfig);
			}
			case "javascript": {
				// JavaScript picks the frontend analyzer only for the JS_FRONTEND level; every
				// other level goes to the Node.js analyzer.
				if (analysisConfig.mode.equals(AnalysisLevel.JS_FRONTEND)) {
					return new JsFrontendAnalyzer(analysisConfig);
				}
				else {
					return new NodeJsVulnerabilityAnalyzer(analysisConfig);
				}
			}
			case "python": {
				return new PipRequirementsAnalyzer(analysisConfig);
			}
			case "dotnet": {
				return new DotNetAnalyzer(analysisConfig);
			}
			default: {
				// Any other language throws; the listed names include "c" and "c_symbol", which
				// this switch does not handle and which therefore also throw.
				throw new ViaException(
						"analysis type must be one of " + StringUtils.join(
								new String[]{"java", "javascript", "python", "dotnet", "c", "c_symbol"}, ", "));
			}
		}
	}

	static VulnerabilitiesAnalysis getAnalysis(String language) {
		return createAnalysis(language, defaultLevel);
	}

	static VulnerabilitiesAnalysis getAnalysis(String language, int level) {
		// The integer level is converted through AnalysisLevel.fromLevel before dispatch.
		return createAnalysis(language, AnalysisLevel.fromLevel(level));
	}


	/**
	 * execute analysis using given `dependencies` list
	 *
	 * @param serverSender     the sender to the local server
	 * @param dependencies     a list of all dependencies detected for current agent run
	 * @param elementsMetaData a map with meta data
	 */
	Collection<String> runAnalysis(ServerSender<AnalysisVulnerabilityElements> serverSender, Collection<DependencyInfo> dependencies, Map<String,String> elementsMetaData);

	/**
	 * Run dependency analysis
	 */
    EuaResult prioritize(ServerSender<AnalysisVulnerabilityElements> serverSender,
						  Collection<DependencyInfo> dependencies, Map<String, String> pathsHashes);

    boolean supportsFile(File file);


	GlobalAnalysisResult analyzeGlobal(AnalysisResult response);

    boolean isEnabled();

}
