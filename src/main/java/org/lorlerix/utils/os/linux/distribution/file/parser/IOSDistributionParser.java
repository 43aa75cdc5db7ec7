/*
 * Contract for finding a distribution file among candidate paths, parsing its lines into an
 * OSDistribution and listing the paths to search.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import org.lorlerix.utils.os.linux.OSDistribution;

import java.util.Collection;
import java.util.List;

public interface IOSDistributionParser {

    OSDistribution searchAndParseOSDistributionFile(String[] allOsDistributionFiles);

    OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines);

    Collection<String> getOSFilesPaths();
}
