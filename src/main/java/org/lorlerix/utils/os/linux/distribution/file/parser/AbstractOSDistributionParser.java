/*
 * Base class for parsers that read OS distribution details from release files.
 * searchAndParseOSDistributionFile keeps only the candidate paths that contain one of the
 * subclass's getOSFilesPaths fragments. It reads each path that is a regular file, in order, and
 * passes the lines to the subclass's parseAndGetOSDistribution, returning the first result that
 * reports itself valid. If no valid result is found, or any step throws, the method returns null.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.os.linux.OSDistribution;

public abstract class AbstractOSDistributionParser implements IOSDistributionParser {
    private final Logger logger = LoggerFactory.getLogger(AbstractOSDistributionParser.class);

    @Override
    public OSDistribution searchAndParseOSDistributionFile(String[] allOsDistributionFiles) {
        try {
            /* get all OS distribution files paths that belong to the current parser */
                Collection<String> parserOSDistributionFilesPaths =
                    filterOsDistributionFilesPaths(allOsDistributionFiles);

            // When no candidate matches this parser, the method goes straight to returning null.
            if (CollectionUtils.isNotEmpty(parserOSDistributionFilesPaths)) {
                for (String osDistFileDir : parserOSDistributionFilesPaths) {
                    File osDistFile = new File(osDistFileDir);
                    // Paths that are directories or that do not exist are skipped.
                    if (osDistFile.isFile()) {
                        // read os-distribution file lines
                        List<String> osDistributionLines = Files.readAllLines(osDistFile.toPath());
                        if (CollectionUtils.isNotEmpty(osDistributionLines)) {
                            // A null or invalid result moves on to the next candidate path.
                            OSDistribution osDistribution = parseAndGetOSDistribution(osDistributionLines);
                            /* if OS distribution found return it, otherwise check next file path */
                            if (osDistribution != null && osDistribution.isValid()) {
                                logger.debug("OS distribution info found in '{}'.", osDistFileDir);
                                return osDistribution;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception on one file ends the whole search, so the remaining candidates are not
            // tried.
            logger.warn("Failed to get and parse os distribution file.");
            logger.debug("Failed to get and parse os distribution file. Error: ", e);
        }
        return null;
    }

    private Collection<String> filterOsDistributionFilesPaths(String[] allFoundOsDistributionFilesPaths) {
        List<String> osDistributionFilesPaths = new LinkedList<>();
        Collection<String> parserOSFilesPaths = getOSFilesPaths();
        for (String foundOSDistributionFilePath : allFoundOsDistributionFilesPaths) {
            for (String parserOsFilePath : parserOSFilesPaths) {
                // Matching is by substring, so "/mnt/root/etc/os-release" matches the fragment
                // "etc/os-release". A path containing two fragments is added twice, and the input
                // order is kept.
                if (foundOSDistributionFilePath.contains(parserOsFilePath)) {
                    osDistributionFilesPaths.add(foundOSDistributionFilePath);
                }
            }
        }
        return osDistributionFilesPaths;
    }

}
