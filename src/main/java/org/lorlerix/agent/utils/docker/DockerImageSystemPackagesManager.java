package org.lorlerix.agent.utils.docker;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.docker.entity.AbstractEntity;
import org.lorlerix.statistics.CompletionStatus;
import org.lorlerix.statistics.Statistics;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.os.linux.OSDistribution;
import org.lorlerix.utils.os.linux.distribution.file.parser.AlpineReleaseParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.IOSDistributionParser;
import org.lorlerix.utils.os.linux.distribution.file.parser.OsReleaseParser;

/**
 * Collects the system packages of an image layer by layer: the Debian dpkg status and Alpine apk
 * installed databases, and the distribution named by the os-release files. A database file of a
 * later layer replaces the same file of an earlier one, as it does in the image's file system.
 * With the layers view each layer keeps its own files; without it all go to layer 0.
 */
public class DockerImageSystemPackagesManager {

    private static final Logger logger = LoggerFactory.getLogger(DockerImageSystemPackagesManager.class);
    private static final String DPKG_STATUS = "var/lib/dpkg/status";
    private static final String APK_INSTALLED = "lib/apk/db/installed";
    private static final String[] OS_FILES = {"etc/os-release", "usr/lib/os-release", "etc/alpine-release"};
    /**
     * OsReleaseParser is tried before AlpineReleaseParser, and the first result that is not null
     * wins.
     */
    private static final List<IOSDistributionParser> OS_PARSERS = Arrays.asList(new OsReleaseParser(), new AlpineReleaseParser());

    private final boolean layersView;
    /**
     * Layer number, then database path, then that database's packages. LinkedHashMap keeps the
     * order in which databases were first read.
     */
    private final Map<Integer, Map<String, List<DependencyInfo>>> layersPackages = new HashMap<>();
    private OSDistribution osDistribution;

    public DockerImageSystemPackagesManager(boolean layersView) {
        this.layersView = layersView;
    }

    public void scanDockerEntitySystemPackages(AbstractEntity entity, File layerDir, int layerNum) {
        Statistics layerStatistics = new Statistics("Layer #" + layerNum);
        layerStatistics.startStatisticLog();
        // Without the layers view every layer shares key 0, so a later layer's database replaces
        // an earlier one at the same path, as in the final file system.
        Map<String, List<DependencyInfo>> packages = layersPackages.computeIfAbsent(layersView ? layerNum : 0, k -> new LinkedHashMap<>());
        readPackages(layerDir, DPKG_STATUS, "Package", "Version", "Architecture", packages);
        readPackages(layerDir, APK_INSTALLED, "P", "V", "A", packages);

        // Only the OS files present in this layer are passed on, which may be none.
        String[] osFiles = Arrays.stream(OS_FILES).map(path -> new File(layerDir, path))
                .filter(File::isFile).map(File::getPath).toArray(String[]::new);
        for (IOSDistributionParser parser : OS_PARSERS) {
            OSDistribution found = parser.searchAndParseOSDistributionFile(osFiles);
            if (found != null) {
                // The distribution applies to the whole image. The last layer that has an OS file
                // sets it, replacing earlier layers.
                osDistribution = found;
                break;
            }
        }
        layerStatistics.endStatisticLog(CompletionStatus.COMPLETED);
        entity.getSubStatistics().add(layerStatistics);
    }

    /**
     * @return the packages of the layer (0 for all, without the layers view), each with the
     * distribution found in the image
     */
    public Collection<DependencyInfo> getSystemPackages(int layerNum) {
        List<DependencyInfo> packages = new LinkedList<>();
        // A layer that was never scanned gives an empty list.
        layersPackages.getOrDefault(layerNum, new HashMap<>()).values().forEach(packages::addAll);
        // This sets the distribution known at call time on the shared DependencyInfo objects, so
        // call it only after every layer is scanned.
        packages.forEach(dependency -> dependency.setOsInfo(osDistribution));
        return packages;
    }

    /**
     * Reads a database of "Key: value" paragraphs; a dpkg package counts only when its status says
     * it is installed.
     */
    private void readPackages(File layerDir, String database, String nameKey, String versionKey, String archKey,
                              Map<String, List<DependencyInfo>> packages) {
        File file = new File(layerDir, database);
        if (!file.isFile()) {
            return;
        }
        List<DependencyInfo> found = new LinkedList<>();
        try {
            Map<String, String> fields = new HashMap<>();
            List<String> lines = new LinkedList<>(Files.readAllLines(file.toPath()));
            // The added blank line flushes the last paragraph when the file does not end with one.
            lines.add("");
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (line.trim().isEmpty()) {
                    // Entries without Status, as in apk, count as installed. dpkg "install ok
                    // installed" passes, while "deinstall ok config-files" does not.
                    if (fields.containsKey(nameKey) && fields.getOrDefault("Status", " installed").endsWith(" installed")) {
                        DependencyInfo dependency = new DependencyInfo(fields.get(nameKey), fields.get(nameKey), fields.get(versionKey));
                        dependency.setArchitecture(fields.get(archKey));
                        // The path relative to the layer, not the layer folder.
                        dependency.setSystemPath(database);
                        found.add(dependency);
                    }
                    fields.clear();
                } else if (colon > 0 && !Character.isWhitespace(line.charAt(0))) {
                    // Only the first colon splits the line, so "Version: 1:2.3-4" keeps "1:2.3-4"
                    // and "V:1.2-r0" gives "1.2-r0".
                    fields.put(line.substring(0, colon), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            logger.warn("Failed to read system packages from {}: {}", file, e.getMessage());
            // On a read failure, an earlier layer's list for this database stays in place.
            return;
        }
        logger.debug("Found {} system packages in {}", found.size(), file);
        // Even an empty list replaces an earlier layer's list for the same database.
        packages.put(database, found);
    }
}
