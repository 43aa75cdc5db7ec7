/*
 * Reads Alpine's release file, taking its first line as the version ID and deriving a branch name
 * from it.
 */
package org.lorlerix.utils.os.linux.distribution.file.parser;

import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.OSDistributionType;

public class AlpineReleaseParser extends AbstractOSDistributionParser {

    /**
     * Paths.get joins the parts with the platform separator, giving "etc/alpine-release" on Linux,
     * and the base class matches it as a substring.
     */
    private static final Collection<String> OS_FILES_PATHS = Collections.singletonList(Paths.get("etc", "alpine-release").toString());
    private static final String REGEX_VERSION = "^((?:\\d+)\\.(?:\\d+))";


    @Override
    public OSDistribution parseAndGetOSDistribution(List<String> osDistributionLines) {
        OSDistribution osDistribution = new OSDistribution();
        // An empty file leaves the result with nothing set, and the base class's isValid check
        // decides whether it is used.
        if (CollectionUtils.isNotEmpty(osDistributionLines)) {
            // Only the first line is used, with surrounding whitespace removed.
            String versionIdLine = osDistributionLines.get(0).trim();
            osDistribution.setType(OSDistributionType.ALPINE)
                    .setVersionId(versionIdLine);
            String branch = getBranchByVersionId(versionIdLine);
            osDistribution.setBranch(branch);
        }

        return osDistribution;
    }

    @Override
    public Collection<String> getOSFilesPaths() {
        return OS_FILES_PATHS;
    }

    private String getBranchByVersionId(String versionIdLine){
        // Any version containing "_alpha" is treated as the edge branch.
        if(versionIdLine.contains("_alpha")){
            return "edge";
        }

        Pattern p = Pattern.compile(REGEX_VERSION);
        Matcher m = p.matcher(versionIdLine);

        // The major.minor part at the start becomes the branch, so "3.18.4" gives "v3.18"; if the
        // line does not start that way, the branch is null.
        if (m.find()) {
            return "v" + m.group(1);
        }

        return null;
    }

}
