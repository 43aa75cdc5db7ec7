/*
 * Builds one typed key-value map for the run. Every default from a static table is copied in, each
 * entry of the optional properties file is parsed into the type of its key's default, and scan
 * folders from the arguments or the file's "d" key are set under SCAN_TARGET. Getters read the map
 * back as strings or booleans, or bundle parts of it into request, agent and sender settings. A
 * second map starts with only DEFAULT_KEY and is filled by the caller after construction, linking
 * application paths to dependency folders.
 */
package org.lorlerix.config;

import org.lorlerix.config.scan.config.AgentConfiguration;
import org.lorlerix.config.scan.config.RequestConfiguration;
import org.lorlerix.config.scan.config.SenderConfiguration;
import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The agent's configuration: the properties file (-c) over the defaults, and the folders to scan
 * (-d). The map holds every key the program reads, typed as it is read (Boolean, String,
 * String[], List), so that a key the file leaves out reads as its default.
 */
public class FSAConfigurationManager {

    private static final Logger logger = LoggerFactory.getLogger(FSAConfigurationManager.class);

    /**
     * Its value is a List<String>. The constructor replaces it when folders come from the
     * arguments or from the file's "d" key.
     */
    public static final String SCAN_TARGET = "cmd.d.scan.target";
    /**
     * Entry of appPathsToDependencyDirs that stands for no application; Main's Java and Python
     * loops skip it.
     */
    public static final String DEFAULT_KEY = "defaultKey";

    /**
     * Insertion-ordered table of defaults. The Java type of each value decides how a file value
     * for the same key is parsed, so a new key needs a default of the type it is read as.
     */
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<>();

    static {
        // server and project
        DEFAULTS.put("wss.url", "");
        DEFAULTS.put("apiKey", "");
        DEFAULTS.put("userKey", "");
        DEFAULTS.put("productName", "");
        DEFAULTS.put("projectName", "");
        DEFAULTS.put("offline", false);
        DEFAULTS.put("offline.requestFile", "update-request.json");
        DEFAULTS.put("sarif.generate", false);
        DEFAULTS.put("sarif.outputFolder", ".");
        DEFAULTS.put("euaOffline", "");
        DEFAULTS.put("disableLogUpload", false);
        DEFAULTS.put("human", false);
        DEFAULTS.put("failErrorLevel", "");
        DEFAULTS.put("enableImpactAnalysis", false);
        DEFAULTS.put("quickMode", false);
        // files
        DEFAULTS.put(SCAN_TARGET, new ArrayList<String>());
        DEFAULTS.put("cmd.file.list.path", "");
        // Matches every file at any depth.
        DEFAULTS.put("includes", new String[]{"**/*"});
        DEFAULTS.put("excludes", new String[0]);
        DEFAULTS.put("archiveIncludes", new String[0]);
        DEFAULTS.put("archiveExcludes", new String[0]);
        DEFAULTS.put("followSymbolicLinks", true);
        DEFAULTS.put("case.sensitive.glob", false);
        // npm, pnpm, yarn, lerna
        DEFAULTS.put("npm.resolveDependencies", true);
        DEFAULTS.put("npm.resolveLockFile", true);
        DEFAULTS.put("npm.includeDevDependencies", false);
        DEFAULTS.put("npm.removeDuplicateDependencies", false);
        DEFAULTS.put("npm.ignoreScripts", false);
        DEFAULTS.put("npm.runPreStep", false);
        DEFAULTS.put("npm.identifyByNameAndVersion", false);
        DEFAULTS.put("npm.resolveAdditionalDependencies", false);
        DEFAULTS.put("npm.ignoreNpmLsErrors", false);
        DEFAULTS.put("npm.failOnNpmLsErrors", false);
        DEFAULTS.put("npm.resolveGlobalPackages", false);
        // NuGet
        DEFAULTS.put("nuget.resolveDependencies", true);
        DEFAULTS.put("nuget.resolveSystemPackages", false);
        // python
        DEFAULTS.put("python.resolveDependencies", true);
        DEFAULTS.put("python.runPoetryPreStep", false);
        DEFAULTS.put("python.includePoetryDevDependencies", false);
        DEFAULTS.put("python.resolveHierarchyTree", true);
        DEFAULTS.put("python.resolvePoetryEditablePackages", false);
        // R
        DEFAULTS.put("r.resolveDependencies", true);
        DEFAULTS.put("r.resolveDependencies-None", true);
        // sbt
        DEFAULTS.put("sbt.resolveDependencies", true);
        DEFAULTS.put("sbt.newSbtResolution", true);
        DEFAULTS.put("sbt.aggregateModules", false);
        DEFAULTS.put("sbt.runPreStep", false);
        DEFAULTS.put("sbt.ignoreSourceFiles", false);
        DEFAULTS.put("sbt.includedScopes", new String[]{"Compile"});
        // swift
        DEFAULTS.put("swift.resolveDependencies", true);
        DEFAULTS.put("swift.ignoreSourceFiles", false);
        // docker and Artifactory
        DEFAULTS.put("docker.scanImages", false);
        DEFAULTS.put("docker.excludeBaseImage", false);
        DEFAULTS.put("docker.includeSingleScan", "");
        DEFAULTS.put("docker.includes", new String[]{".*.*"});
        DEFAULTS.put("docker.excludes", new String[0]);
        DEFAULTS.put("docker.layers", false);
        DEFAULTS.put("docker.scanTarFiles", false);
        DEFAULTS.put("docker.kubernetes", false);
        DEFAULTS.put("artifactory.enableScan", false);
        DEFAULTS.put("artifactory.url", "");
        DEFAULTS.put("artifactory.userName", "");
        DEFAULTS.put("artifactory.userPassword", "");
        DEFAULTS.put("artifactory.accessToken", "");
        // A List rather than an array, so this key is parsed as a List and getAgent casts it to
        // List.
        DEFAULTS.put("artifactory.includes", new ArrayList<String>(Collections.singletonList(".*")));
        DEFAULTS.put("artifactory.excludes", new ArrayList<String>());
    }

    /**
     * One entry per default plus any extra file keys; it is mutable and handed out live by
     * getPropertiesMap.
     */
    private final Map<String, Object> propertiesMap;
    /**
     * Handed out live; Main adds an entry for each application path.
     */
    private final Map<String, Set<String>> appPathsToDependencyDirs;

    /**
     * @param configFile the properties file, or null for the defaults alone
     * @param scanDirs   the folders to scan; when empty, those of the file's "d" key
     */
    public FSAConfigurationManager(File configFile, List<String> scanDirs) throws IOException {
        Properties properties = new Properties();
        // With no file, properties stays empty and only the defaults apply.
        if (configFile != null) {
            try (InputStream in = new FileInputStream(configFile);
                 Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                // Loading through a UTF-8 reader reads non-ASCII values as UTF-8, where
                // load(InputStream) would read ISO-8859-1.
                properties.load(reader);
            }
        }
        this.propertiesMap = buildPropertiesMap(properties);
        // Folders from the arguments win over the file's "d" key; with neither, the copied empty
        // default list remains.
        if (scanDirs != null && !scanDirs.isEmpty()) {
            propertiesMap.put(SCAN_TARGET, new ArrayList<>(scanDirs));
        } else if (properties.getProperty("d") != null) {
            // "d" is also kept in the map as a plain string, since it has no default.
            propertiesMap.put(SCAN_TARGET, toList(properties.getProperty("d")));
        }
        this.appPathsToDependencyDirs = new HashMap<>();
        appPathsToDependencyDirs.put(DEFAULT_KEY, new HashSet<>());
    }

    private static Map<String, Object> buildPropertiesMap(Properties properties) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : DEFAULTS.entrySet()) {
            Object value = entry.getValue();
            // copy the mutable defaults, so that no run changes them for the next
            if (value instanceof String[]) {
                value = ((String[]) value).clone();
            } else if (value instanceof List) {
                value = new ArrayList<>((List<?>) value);
            }
            map.put(entry.getKey(), value);
        }
        // Second pass: each key present in the file overrides its default, and absent keys keep
        // the copied default.
        for (String key : properties.stringPropertyNames()) {
            // Values are trimmed, so stray spaces in the file never reach the map.
            String value = properties.getProperty(key).trim();
            Object defaultValue = DEFAULTS.get(key);
            // parseBoolean is true only for "true" in any case; "npm.includeDevDependencies = TRUE
            // " gives true, while "yes" or "1" give false.
            if (defaultValue instanceof Boolean) {
                map.put(key, Boolean.parseBoolean(value));
            } else if (defaultValue instanceof String[]) {
                map.put(key, toList(value).toArray(new String[0]));
            } else if (defaultValue instanceof List) {
                map.put(key, toList(value));
            } else {
                // Keys with String defaults and keys with no default at all, such as
                // sarif.threshold.high, are kept as trimmed strings.
                map.put(key, value);
            }
            // Only the key is logged, not its value.
            logger.debug("Configuration: {} is set", key);
        }
        return map;
    }

    /**
     * Values separated by commas or spaces.
     */
    private static List<String> toList(String value) {
        List<String> list = new ArrayList<>();
        // Splits on runs of commas and whitespace. A leading separator yields an empty first item,
        // which is dropped, so " a, b  c" gives [a, b, c] and an empty value gives an empty list.
        for (String item : value.split("[,\\s]+")) {
            if (!item.isEmpty()) {
                list.add(item);
            }
        }
        return list;
    }

    public Map<String, Object> getPropertiesMap() {
        return propertiesMap;
    }

    public String getPropertyAsString(String key) {
        // A String[] is joined with commas, any other value uses toString (a List gives "[a, b]"),
        // and a missing key gives null.
        Object value = propertiesMap.get(key);
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        return value == null ? null : value.toString();
    }

    /**
     * False when the key is missing.
     */
    public boolean getPropertyAsBoolean(String key) {
        Object value = propertiesMap.get(key);
        // Values that are not Boolean are parsed from their text; a missing key becomes "null" and
        // so false.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public Map<String, Set<String>> getAppPathsToDependencyDirs() {
        return appPathsToDependencyDirs;
    }

    public RequestConfiguration getRequest() {
        // Built anew from the map on each call, so map changes show in the next call.
        return new RequestConfiguration(getPropertyAsString("apiKey"), getPropertyAsString("userKey"),
                getPropertyAsString("productName"), getPropertyAsString("projectName"));
    }

    @SuppressWarnings("unchecked")
    public AgentConfiguration getAgent() {
        // The casts hold because these keys have array or list defaults and buildPropertiesMap
        // keeps that type when the file overrides them.
        return new AgentConfiguration((String[]) propertiesMap.get("includes"), (String[]) propertiesMap.get("excludes"),
                (String[]) propertiesMap.get("archiveIncludes"), (String[]) propertiesMap.get("archiveExcludes"),
                (List<String>) propertiesMap.get("artifactory.includes"), (List<String>) propertiesMap.get("artifactory.excludes"));
    }

    public SenderConfiguration getSender() {
        // offline is read as a boolean; keys missing from the file fall back to their defaults.
        return new SenderConfiguration(getPropertyAsString("wss.url"), getPropertyAsBoolean("offline"),
                getPropertyAsString("euaOffline"));
    }
}
