/*
 * Parses os-release style KEY=value lines into an OSDistribution, mapping ID to a type, VERSION_ID
 * to the version, and PRETTY_NAME to a branch, which is set only for Alpine.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

public class OsReleaseParser extends AbstractOSDistributionParser {

    private static final String ID = "ID";
    private static final String VERSION_ID = "VERSION_ID";
    private static final String PRETTY_NAME = "PRETTY_NAME";
    private static final String ALPINE_LINUX_PREFIX = "Alpine Linux";
    private static final String OS_RELEASE_FILE_NAME = "os-release";
    /**
     * Covers both the /etc and /usr/lib locations; the base class still tries candidates in the
     * order they were found.
     */
    private static final Collection<String> OS_FILES_PATHS = Arrays.asList(
            Paths.get("etc", OS_RELEASE_FILE_NAME).toString(),
            Paths.get("usr", "lib", OS_RELEASE_FILE_NAME).toString()
    );

    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();

        for (String line : osDistributionLines) {
            line = line.trim();
            // A value that itself contains "=" splits into more than two parts and the line is
            // ignored, as are lines with no "=".
            String[] lineSplit = line.split("=");
            if (lineSplit.length == 2) {
                String key = lineSplit[0];
                String value = lineSplit[1];
                // Every double quote is removed, not only the surrounding pair, so
                // VERSION_ID="3.18.4" gives 3.18.4.
                value = value.trim().replaceAll("\"", "");

                // If a key repeats, the later line overwrites the earlier value.
                switch (key) {
                    case ID:
                        osDistribution.setType(OSDistributionType.getOSDistributionTypeById(value));
                        break;
                    case VERSION_ID:
                        osDistribution.setVersionId(value);
                        break;
                    case PRETTY_NAME:
                        osDistribution.setBranch(setOSBranch(value));
                        break;
                    default:
                        break;
                }
            }
        }

        return osDistribution;
    }

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

    private static String setOSBranch(String prettyName) {
        // "Alpine Linux v3.18" gives its last word, "v3.18"; any other pretty name sets the branch
        // to null.
        if (StringUtils.isNotEmpty(prettyName) && prettyName.startsWith(ALPINE_LINUX_PREFIX)) {
            String[] prettyNameSplit = prettyName.split(" ");
            int prettyNameLength = prettyNameSplit.length;
            if (prettyNameLength > 0) {
                return prettyNameSplit[prettyNameLength - 1];
            }
        }
        return null;
    }

}
