/*
 * Gathers the directories to scan: lines of an optional list file followed by the configured scan
 * targets. The combined list is also added to the default application's dependency-directory set
 * held by the configuration manager.
 */
package org.lorlerix.agent.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.utils.logger.LoggerFactory;

public class ProjectsScanDirs {

    private static final Logger logger = LoggerFactory.getLogger(ProjectsScanDirs.class);

    public static List<String> getAllScanDirs(FSAConfigurationManager manager) {
        Map<String, Object> map = manager.getPropertiesMap();

        // Values are read by fixed command-line property keys and cast to the expected types.
        String fileListPath = (String) map.get("cmd.file.list.path");
        List<String> dependencyDirs = (List<String>) map.get("cmd.d.scan.target");
        Set<String> appPathToDepDirs = (Set<String>) manager.getAppPathsToDependencyDirs().get("defaultKey");

        return getAllScanDirs(fileListPath, dependencyDirs, appPathToDepDirs);
    }

    private static List<String> getAllScanDirs(String fileListPath, List<String> dependencyDirs,
                                               Set<String> appPathToDepDirs) {
        List<String> files = new ArrayList<>();
        if (StringUtils.isNotBlank(fileListPath)) {
            try {
                File listFile = new File(fileListPath);
                // A missing list file is skipped silently; a read failure is logged and the other
                // sources are still used.
                if (listFile.exists()) {
                    files.addAll(FileUtils.readLines(listFile));
                }
            } catch (IOException e) {
                logger.error("Error reading list file from '{}'", fileListPath);
                logger.debug("Exception: ", e);
            }
        }
        files.addAll(dependencyDirs);
        // Adds into the set from the manager's map, so the change is visible to later readers of
        // that set.
        appPathToDepDirs.addAll(files);
        return files;
    }

}
