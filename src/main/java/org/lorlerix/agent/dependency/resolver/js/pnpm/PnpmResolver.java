/*
 * Reads a pnpm lock file as YAML, picks a version-specific parser from its lockfileVersion value,
 * and exposes that parser's direct dependencies, per-package info, virtual store path and default
 * registry. The constructor does all the loading: readPnpmLock returns the raw map,
 * determineLockfileVersion selects the parser, and failedToParse records any failure on the way,
 * so callers check isFailedToParse before reading results. Separately, parseLsCmd runs pnpm ls to
 * get the installed tree, and matchDepToResolvedLS walks that tree to fill resolved values and
 * missing system paths into maps the caller owns.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.dependency.resolver.js.JsUtils;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmDependency;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmLsJson;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.Registries;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PnpmResolver {

    private static final Logger logger = LoggerFactory.getLogger(PnpmLockCollector.class);
    /**
     * Set by a read failure, an unsupported version or an empty document; isFailedToParse also
     * consults the parser's own flag.
     */
    private boolean failedToParse = false;
    private PnpmParser parser;

    /**
     * A null virtual store path and an empty one both count as missing.
     */
    public boolean missingVirtualStore() {
        return (this.parser.getVirtualStorePath() == null || StringUtils.isEmpty(this.parser.getVirtualStorePath()));
    }

    /**
     * Falls back to a fresh Registries default when no modules data was loaded; ModulesYaml itself
     * supplies a default Registries when its registries key is absent.
     */
    public String getDefaultRegistry() {
        if (this.parser.getModulesYaml() == null) {
            return new Registries().getDefaultRegistry();
        }
        return this.parser.getModulesYaml().getRegistries().getDefaultRegistry();
    }

    private enum LockfileVersion {
        v5,
        v6,
        v9,
        UNKNOWN
    }

    /**
     * The lock file's parent directory is handed to the parser. Parsing is skipped for a null or
     * empty map, and in that case, or when no parser was chosen, the resolver is marked failed.
     */
    public PnpmResolver(String lockPathStr, boolean includeDev) {
        Path lockPath = Paths.get(lockPathStr);
        String lockDir = lockPath.getParent().toString();
        Map<String, Object> pnpmYamlData = readPnpmLock(lockPath);
        if (pnpmYamlData != null && !pnpmYamlData.isEmpty()) {
            resolvePnpmLock(pnpmYamlData, lockDir, includeDev);
        }
        if (this.parser == null || pnpmYamlData == null || pnpmYamlData.isEmpty()) {
            this.failedToParse = true;
        }
    }

    private void resolvePnpmLock(Map<String, Object> pnpmYamlData, String lockDir, boolean includeDev) {
        LockfileVersion lockVersion = determineLockfileVersion(pnpmYamlData);

        // Initialize the parser matching the lock file version
        switch (lockVersion) {
            case v5:
                // The v5 parser receives only the directory, not the loaded YAML map.
                parser = new PnpmParserV5Impl(lockDir);
                break;
            case v6:
                parser = new PnpmParserV6Impl(lockDir, pnpmYamlData, includeDev);
                break;
            case v9:
                parser = new PnpmParserV9Impl(lockDir, pnpmYamlData, includeDev);
                break;
            case UNKNOWN:
                logger.error("PnpmResolver - The PNPM lock file version is not supported.");
                failedToParse = true;
                break;
        }
    }

    /**
     * SafeConstructor builds only plain maps, lists and scalars. An empty document returns null. A
     * read error, a YAML error or a top-level value that is not a map is caught, sets the failure
     * flag and yields an empty map.
     */
    private Map<String, Object> readPnpmLock(Path lockPath) {
        LoaderOptions options = new LoaderOptions();
        Yaml yaml = new Yaml(new SafeConstructor(options));

        try {
            String lockContent = FilesUtils.readAsString(lockPath.toString());
            // Wrap the value of each `tarball: <value>` line in double quotes.
            lockContent = lockContent.replaceAll("(?m)^(.*[\\{| ]tarball: )([^ ,\\}]*)(.*)$", "$1\"$2\"$3");
            return (Map<String, Object>) yaml.load(lockContent);
        } catch (Exception e) {
            logger.error("readPnpmLock - Failed to read pnpm lock file");
            failedToParse = true;
            return new HashMap<>();
        }
    }

    /**
     * Only the first character of the value's string form is tested: 5.4 gives v5, 6.0 gives v6,
     * and anything starting with 7, 8 or 9 shares the v9 parser. A missing key or any other start,
     * such as 10 (which starts with 1), gives UNKNOWN.
     */
    public static LockfileVersion determineLockfileVersion(Map<String, Object> yamlData) {
        Object versionObject = yamlData.get("lockfileVersion");
        if (versionObject != null) {
            String version = String.valueOf(versionObject);
            logger.info("PnpmResolver - lock file version {} detected", version);
            if (version.startsWith("5")) {
                return LockfileVersion.v5;
            } else if (version.startsWith("6")) {
                return LockfileVersion.v6;
            } else if (version.startsWith("7") || version.startsWith("8") || version.startsWith("9")) {
                return LockfileVersion.v9;
            }
        }
        return LockfileVersion.UNKNOWN;
    }

    /**
     * Runs pnpm ls in topFolder over every workspace project (-r) to depth 10, with JSON and long
     * output; --prod is appended when dev dependencies are excluded. Returns null when the process
     * reports an error, otherwise the array parsed from the command's output file.
     */
    public PnpmLsJson[] parseLsCmd(String topFolder, boolean includeDev) {
        String baseCmd = OsUtils.isWindows() ? "pnpm.cmd" : "pnpm";
        final String prodFlag = "--prod";
        final Command pnpmLsCmd = new Command(topFolder, baseCmd, "ls", "--depth", "10", "--json", "--long", "-r");
        if (!includeDev) {
            pnpmLsCmd.addArgs(prodFlag);
        }
        pnpmLsCmd.setPrintOutput(false);
        pnpmLsCmd.execute();

        if (pnpmLsCmd.isErrorInProcess()) {
            logger.warn("PnpmLockParser - Please check connectivity and pnpm installation");
            return null;
        }
        return JsUtils.parseLsOutput(pnpmLsCmd.getOutputFile(), PnpmLsJson[].class);
    }

    /**
     * Walks the ls tree depth-first with keys of the form name-version, for example
     * lodash-4.17.21. Each resolved value goes into keyToResolved, and a later duplicate key
     * overwrites an earlier one. A flatDeps entry gets the ls path only while its system path is
     * still null. Only each node's dependencies map is followed, not its devDependencies or
     * optionalDependencies.
     */
    public void matchDepToResolvedLS(Map<String, PnpmLsJson> pnpmLsDependencies, Map<String, String> keyToResolved, Map<String, DependencyInfo> flatDeps) {
        // Copying into a LinkedHashSet drops entries that are equal under PnpmLsJson.equals and
        // keeps map order.
        Set<PnpmLsJson> dependencies = new LinkedHashSet<PnpmLsJson>(pnpmLsDependencies.values());
        for (PnpmLsJson dep : dependencies) {
            try {
                String depKey = dep.getName() + "-" + dep.getVersion();
                keyToResolved.put(depKey, dep.getResolved());
                if (flatDeps.get(depKey) != null && flatDeps.get(depKey).getSystemPath() == null) {
                    String sysPath = dep.getPath();
                    if (sysPath != null) {
                        logger.debug("PnpmLockParser - Adding missing system path for {}", depKey);
                        flatDeps.get(depKey).setSystemPath(sysPath);
                    }
                }
            } catch (NullPointerException npe) {
                // A node that throws NullPointerException while being recorded is logged, and its
                // children are not visited.
                logger.warn("PnpmLockParser - Could not find resolved field for {}", dep);
                continue;
            }

            Map<String, PnpmLsJson> children = dep.getDependencies();
            if (children != null) {
                matchDepToResolvedLS(children, keyToResolved, flatDeps);
            }
        }
    }

    /**
     * True if the resolver itself or the chosen parser reported a failure.
     */
    public boolean isFailedToParse() {
        return failedToParse || parser.isFailedToParse();
    }

    public Set<String> getDirects() {
        return parser.getDirects();
    }

    public Map<String, PnpmDependency> getDeps2info() {
        return parser.getDeps2info();
    }
}
