/*
 * Shared base for pnpm lock file parsers. Subclasses supply the direct set, the key-to-package
 * map, the virtual store path, the lock directory and the version and key parsing rules, and this
 * class uses them to locate installed packages on disk. A package's system path comes from a
 * workspace package.json when one is given, otherwise from its folder in the virtual store, whose
 * name is derived from the package key. Local link: dependencies are resolved to their
 * package.json, merged into or added to the package map, and marked as direct.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.npm.dto.NpmPackageJson;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.ModulesYaml;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmDependency;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.logger.LoggerFactory;

public abstract class PnpmParser {
    final Logger logger = LoggerFactory.getLogger(PnpmParser.class);

    abstract Set<String> getDirects();

    abstract Map<String, PnpmDependency> getDeps2info();

    abstract boolean isFailedToParse();

    abstract String getVirtualStorePath();

    abstract ModulesYaml getModulesYaml();

    abstract String validateVersion(String version);

    abstract Pair<String, String> parseDepString(String depString);

    abstract String getLockDir();

    /**
     * Returns null if either part is missing. Otherwise the subclass normalises the version before
     * it is joined as name-version.
     */
    String resolveDepKey(String name, String version) {
        if (name == null || version == null) {
            return null;
        }
        version = validateVersion(version);
        return name + "-" + version;
    }

    /**
     * Sets the system path at most once and leaves it unset when nothing is found. Lookup errors
     * are logged and swallowed.
     */
    void buildSystemPath(String depPnpmKey, PnpmDependency depPnpmInfo, File wsPkgJson) {
        // when resolving from package.json file - use that as sys path
        if (wsPkgJson != null && wsPkgJson.exists()) {
            String wsPkgJsonPath = wsPkgJson.getAbsolutePath();
            depPnpmInfo.setSysPath(wsPkgJsonPath);
            logger.debug("PnpmLockParser - found system path for {}: {}", depPnpmKey, wsPkgJsonPath);
            return;
        }

        // An empty store path is what findVirtualStoreDir returns when no store exists, so there
        // is nowhere to look.
        if (StringUtils.isEmpty(getVirtualStorePath())) {
            return;
        }

        try {
            String dirName = findDepDir(depPnpmKey);
            if (dirName == null) {
                logger.debug("PnpmLockParser - didn't find system path for {}", depPnpmKey);
                return;
            }
            if (Objects.equals(dirName, depPnpmKey)) { // program failed to resolve the dir name
                // findDepDir returns the key unchanged when it cannot parse it, so the key is then
                // tried as a folder path that holds a package.json.
                if (new File(depPnpmKey, "package.json").exists()) {
                    depPnpmInfo.setSysPath(depPnpmKey);
                }
                return;
            }
            Path path = Paths.get(dirName, "node_modules", depPnpmInfo.getName(), "package.json");
            if (Files.exists(path)) {
                depPnpmInfo.setSysPath(path.toString());
            } else if (!depPnpmInfo.isOptionalDependency()) {
                logger.debug("PnpmLockParser - {}: Could not find system path: {}", depPnpmKey, path);
            }
        } catch (Exception e) {
            logger.debug("PnpmLockParser - {}: Error with finding system path: {}", depPnpmKey, e.getMessage());
        }
    }


    /**
     * Reads node_modules/.modules.yaml under the lock directory into ModulesYaml. Any read or
     * mapping failure gives null.
     */
    ModulesYaml readModulesYaml(String lockDir) {
        final String modulesYaml = ".modules.yaml";
        ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());
        String modulesYamlPath = Paths.get(lockDir, "node_modules", modulesYaml).toString();
        try {
            return yamlMapper.readValue(new File(modulesYamlPath), ModulesYaml.class);
        } catch (IOException e) {
            logger.debug("PnpmLockParser - Failed to read {} file: {}", modulesYaml, modulesYamlPath);
            return null;
        }
    }

    /**
     * Prefers node_modules/.pnpm beside the lock file and falls back to the store directory named
     * in .modules.yaml. Returns an empty string, not null, when neither location exists.
     */
    String findVirtualStoreDir(String lockDir, ModulesYaml modulesYaml) {
        Path virtualStorePath = Paths.get(lockDir, "node_modules", ".pnpm");
        logger.debug("PnpmLockParser - trying to locate virtual store path in {}", virtualStorePath);
        if (!Files.exists(virtualStorePath) && modulesYaml != null) {
            logger.debug("PnpmLockParser - trying to get virtual store path from .modules.yaml");
            virtualStorePath = Paths.get(modulesYaml.getVirtualStoreDir());
        }
        if (!Files.exists(virtualStorePath)) {
            logger.info("PnpmLockParser - virtual store not found");
            return "";
        }
        logger.info("PnpmLockParser - found virtual store in {}", virtualStorePath);
        return virtualStorePath.toString();
    }

    /**
     * Returns the name of the first subdirectory whose name begins with the prefix, or null when
     * there is none or the folder cannot be listed. File.listFiles gives no fixed order, so with
     * several matches the pick is not stable.
     */
    String findDepFolder(String startsWithName, String directoryPath) {
        File directory = new File(directoryPath);

        // Check if the directory exists and is a directory
        if (directory.isDirectory()) {
            // Get all files and subdirectories in the directory
            File[] files = directory.listFiles();
            if (files == null) {
                return null;
            }
            // Iterate over files and filter subdirectories
            for (File file : files) {
                if (file.isDirectory() && file.getName().startsWith(startsWithName)) {
                    return file.getName();
                }
            }
        }
        return null;
    }

    String findDepDir(String depPnpmKey) {
        Pair<String, String> depNameVersion = parseDepString(depPnpmKey);
        if (depNameVersion == null) {
            return depPnpmKey;
        }
        String dirPrefix = depNameVersion.getKey().replaceAll("/", "+");
        String dirSuffix = depNameVersion.getValue()
                .replaceAll("\\(", "_").replaceAll("\\)", "")
                .replaceAll("/", "+");
        File dirName = new File(getVirtualStorePath(), dirPrefix + "@" + dirSuffix);
        if (!dirName.exists()) {
            String depDir = findDepFolder(dirPrefix, getVirtualStorePath());
            if (depDir == null) return null;
            dirName = new File(getVirtualStorePath(), depDir);
        }
        return dirName.toString();
    }

    /**
     * @return full name, version
     */
    Pair<String, String> extractWSNameVersion(File pkgJsPath) {
        // Returns null if package.json cannot be parsed or its name is empty. A missing or empty
        // version becomes 0.0.0.
        NpmPackageJson parsedJson = JsUtils.parsePackageJson(pkgJsPath);

        if (parsedJson == null || parsedJson.getName().isEmpty()) {
            return null;
        }

        String version = getVersion(parsedJson);

        return new Pair<>(parsedJson.getName(), version);
    }

    private String getVersion(NpmPackageJson parsedJson) {
        String version = parsedJson.getVersion();

        if (version == null || version.isEmpty()) {
            logger.debug("extractWSNameVersion - {} has no version, using default: {}", parsedJson.getName(), "0.0.0");
            version = "0.0.0";
        }

        return version;
    }

    /**
     * Only checks that the string is non-empty and starts with a digit, so 1.2.3 and 1.x pass
     * while link:../a and ^1.0.0 do not.
     */
    boolean isSemver(String version) {
        return version != null && !version.equals("") && Character.isDigit(version.charAt(0));
    }

    /**
     * Reads the linked folder's package.json for a name and version and records the package as a
     * direct dependency by writing into the maps from getDeps2info and getDirects. A missing
     * package.json or an unreadable name leaves both untouched, and errors during the update are
     * logged and skipped.
     */
    void handleLocalLinkDeps(String depName, String version, String wsPath) {
        Path packageJson = getLocalLinkPackageJson(version, wsPath);

        if (!Files.exists(packageJson)) {
            logger.debug("package.json not found for local link: {}", packageJson);
            return;
        }

        Pair<String, String> nameVersion = extractWSNameVersion(packageJson.toFile());
        if (nameVersion == null) {
            logger.debug("failed to read name/version from {}", packageJson);
            return;
        }

        try {
            String depKey = resolveDepKey(nameVersion.getKey(), nameVersion.getValue());

            PnpmDependency pnpmDep = getDeps2info().get(depKey);

            // With no exact key, the first entry starting with "name-" plus a version, or "name@",
            // is reused, so a local link merges with an existing entry for the same package.
            if (pnpmDep == null) {
                String searchPrefixDash = nameVersion.getKey() + "-";
                String searchPrefixAt = nameVersion.getKey() + "@";

                for (Map.Entry<String, PnpmDependency> entry : getDeps2info().entrySet()) {
                    // The text after name- must look like a version, so a different package that
                    // merely starts with the same name plus a dash is not taken. For react, the
                    // key react-dom-18.0.0 leaves dom-18.0.0, which is rejected. Keys beginning
                    // with name@ are accepted as they are.
                    if ((entry.getKey().startsWith(searchPrefixDash)
                            && isSemver(entry.getKey().substring(searchPrefixDash.length())))
                            || entry.getKey().startsWith(searchPrefixAt)) {
                        pnpmDep = entry.getValue();
                        depKey = entry.getKey();
                        logger.debug("found existing entry: {} for package: {}", depKey, depName);
                        break;
                    }
                }
            }

            // Create new entry only if no existing entry found
            if (pnpmDep == null) {
                pnpmDep = new PnpmDependency();
                pnpmDep.setName(nameVersion.getKey());
                pnpmDep.setVersion(nameVersion.getValue());
                pnpmDep.setChildrenSet(new HashSet<>());
                getDeps2info().put(depKey, pnpmDep);
            }

            // The canonical path resolves the .. parts of the link target, so the stored path
            // names the real package.json.
            String canonicalPath = packageJson.toFile().getCanonicalPath();
            pnpmDep.setSysPath(canonicalPath);

            // The key found or created above is the one marked direct, so a merged entry appears
            // once in the direct set.
            getDirects().add(depKey);

            logger.debug("added local link: {} -> {}", depName, canonicalPath);
        } catch (Exception e) {
            logger.debug("error processing local link {}: {}", depName, e.getMessage());
        }
    }

    /**
     * Link targets are relative to the workspace folder inside the lock directory, or to the lock
     * directory itself when no workspace is given. For example, lock dir /repo, workspace
     * packages/app and link:../lib give /repo/packages/app/../lib/package.json.
     */
    private Path getLocalLinkPackageJson(String version, String wsPath) {
        String lockDir = getLockDir();

        Path basePath = wsPath != null ? Paths.get(lockDir, wsPath) : Paths.get(lockDir);
        // "link:../sample/ts" -> "../sample/ts"
        String relativePath = version.replaceAll("^link:", "");
        return basePath.resolve(relativePath).resolve("package.json");
    }
}
