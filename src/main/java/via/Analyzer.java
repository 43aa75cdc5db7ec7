/*
 * Declares the contract for an analyzer: initialize supplies progress reporting, parser, scan and
 * output paths, path resolver and metadata, and analyze checks one entry against one library
 * vulnerability.
 */
package via;

import java.nio.file.Path;

import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

public interface Analyzer
  {
    Pair2<GlobalAnalysisResult, Boolean> analyze(AnalysisLibVulnerability lib, int total, float elementIndex, RoughEntry element);

    void initialize(ProgressListener listener, String scanPath, SourceParser builder, String hash, Path outputPath, RelativePathResolver resolver, AnalysisMetadata aggregatedMetaData);
  }
