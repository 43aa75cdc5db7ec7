/*
 * Scans one folder, not its subfolders, for Python package archives. Each file whose name parses
 * as name, version and a wheel, tar.gz, tar.bz2 or zip suffix becomes a PYTHON dependency. That
 * dependency carries the archive's own SHA-1 and an additional SHA-1 derived from the lower-cased
 * name and the version. Folders and non-matching names are skipped and only logged at debug level.
 */
package org.lorlerix.agent.dependency.resolver.python;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.lorlerix.agent.DependencyCalculator;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Turns the archives that `pip download` put into a folder into dependencies with the SHA-1 of
 * each archive.
 */
public class PipDependencyResolver {

    private static final Logger logger = LoggerFactory.getLogger(PipDependencyResolver.class);
    // name-version.tar.gz / .zip / .tar.bz2, and name-version-tags.whl
    private static final Pattern ARCHIVE = Pattern.compile("^(.+?)-(\\d[^-]*?)(-.+\\.whl|\\.whl|\\.tar\\.gz|\\.tar\\.bz2|\\.zip)$");

    public PipDependencyResolver(Map<String, Object> properties) {
    }

    public Collection<DependencyInfo> collectDependenciesFromFolder(File folder, String requirementsFile) {
        Collection<DependencyInfo> dependencies = new LinkedList<>();
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing, not a folder, or unreadable. An empty
        // collection is returned then.
        if (files == null) {
            return dependencies;
        }
        for (File file : files) {
            Matcher matcher = ARCHIVE.matcher(file.getName());
            if (!file.isFile() || !matcher.matches()) {
                logger.debug("collectDependenciesFromFolder - skipping {}", file);
                continue;
            }
            String name = matcher.group(1);
            String version = matcher.group(2);
            DependencyInfo dependency = new DependencyInfo(name, name, version);
            dependency.setFilename(file.getName());
            dependency.setDependencyType(DependencyType.PYTHON);
            dependency.setDependencyFile(requirementsFile);
            // Only the name is lower-cased for the additional SHA-1, while the dependency itself
            // keeps the name as it appears in the file name.
            dependency.setAdditionalSha1(DependencyInfoUtils.calculateAdditionalSha1(name.toLowerCase(), version, DependencyType.PYTHON));
            try {
                // A hashing failure is logged and the dependency is still added, without a SHA-1.
                dependency.setSha1(DependencyCalculator.calculateSHA1(file));
            } catch (IOException e) {
                logger.debug("collectDependenciesFromFolder - failed hashing {}: {}", file, e.getMessage());
            }
            dependencies.add(dependency);
        }
        return dependencies;
    }
}
