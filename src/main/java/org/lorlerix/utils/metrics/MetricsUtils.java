/*
 * Static helpers that turn scan events and configuration into entries of the shared Metrics map.
 * Keys are composed from a resolver or package-manager name plus a metric name, and addPMResult
 * keeps per-key counters by reading the current value and storing it plus one. The config helpers
 * share the list stored under USED_CONFIG: addConfigUsed appends to it, and addConfigValues reads
 * it to choose which boolean properties and excludes to record, so config names must be recorded
 * first to appear there. handleOfflineMode takes the string form of all metrics, drops identifying
 * and config entries, and hands the rest to Stats as a "metrics" stat.
 */
package org.lorlerix.utils.metrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.lorlerix.utils.StatusCode;
import org.lorlerix.utils.engineStats.Stats;
import org.lorlerix.utils.engineStats.stat;
import org.lorlerix.utils.files.ResolvedFolder;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.enums.Metric;

import static org.lorlerix.utils.metrics.enums.Metric.*;

public final class MetricsUtils {

    private static final Logger logger = LoggerFactory.getLogger(MetricsUtils.class);

    private MetricsUtils() {}

    public static void addResolverTopFolderCount(Map<String, Collection<ResolvedFolder>> resolversTopFoldersMap) {
        try {
            // Stores the resolver name set itself, which getStringMetrics later renders as a
            // bracketed list.
            Metrics.getInstance().put(RESOLVERS, resolversTopFoldersMap.keySet());
            for (Map.Entry<String, Collection<ResolvedFolder>> entry : resolversTopFoldersMap.entrySet()) {
                // Adds up the size of each folder's top-folders map; two folders with 3 and 2
                // entries give 5.
                Integer topFoldersCount =
                        entry.getValue().stream()
                                .map(ResolvedFolder::getTopFoldersFound)
                                .mapToInt(Map::size)
                                .sum();
                Metrics.getInstance().putWithPrefix(entry.getKey(), TOP_FOLDERS, topFoldersCount);
            }
        } catch (Exception e) {
            // Any failure, such as a null map, is only logged, and entries written before it stay
            // in place.
            logger.debug("Failed to add resolvers top folders data", e);
        }
    }

    public static void addPMVersion(Map<String, String> pmVersionMap) {
        try {
            for (Map.Entry<String, String> entry : pmVersionMap.entrySet()) {
                Metrics.getInstance().putWithPrefix(entry.getKey(), VERSION, entry.getValue());
            }
        } catch (Exception e) {
            logger.debug("Failed to add package manager version data", e);
        }
    }

    public static void addPMResult(String pm, Metric metric, String resultSuffix) {
        Metrics m = Metrics.getInstance();
        // For pm "npm" and suffix "ok" the key is "npm_" plus the metric name plus "_ok"; a null
        // suffix leaves that part out.
        String key = pm + "_" + metric.name();
        if (resultSuffix != null) {
            key += "_" + resultSuffix;
        }
        // The first result is stored as 1 and each later one adds 1; the cast expects an Integer
        // under that key.
        if (m.get(key) == null) {
            m.put(key, 1);
        } else {
            m.put(key, (int) m.get(key) + 1);
        }
    }

    public static void addEndOfRun(StatusCode processExitCode) {
        // A null code is treated as SUCCESS, so the exit code and message are always recorded.
        if (processExitCode == null) {
            logger.debug("Exit code is null, setting to success");
            processExitCode = StatusCode.SUCCESS;
        }

        Metrics.getInstance().put(ENGINE_EXIT_CODE, processExitCode.getValue());
        Metrics.getInstance().put(ENGINE_EXIT_MESSAGE, processExitCode.name());
    }

    private static long getMemoryUsageMb() {
        // totalMemory is the heap the JVM currently holds, not only the used part; integer
        // division truncates, so 268435456 bytes gives 256.
        return Runtime.getRuntime().totalMemory() / (1024 * 1024);
    }

    public static void addUAInfo(String agentVersion, String pluginVersion) {
        // These produce the keys "ENGINE_VERSION" and "AGENTS_API_VERSION"; a null or empty
        // version is skipped.
        Metrics.getInstance().putWithPrefix("ENGINE", VERSION, pluginVersion);
        Metrics.getInstance().putWithPrefix("AGENTS_API", VERSION, agentVersion);
    }

    public static void addConfigUsed(String configUsed) {
        // Names in this list are never recorded as used config.
        List<String> ignoredConfigKeys = new ArrayList<String>() {{
            add("wss.url");
            add("apiKey");
            add("productName");
            add("projectName");
            add("projectTag");
            add("includes");
        }};

        if (ignoredConfigKeys.contains(configUsed)) {
            return;
        }

        // When the list already exists this adds to the stored list in place; otherwise a new list
        // is created and stored. The same name added twice appears twice.
        List<String> configUsedList = getUsedConfig();
        configUsedList.add(configUsed);
        Metrics.getInstance().putWithPrefix("USED", CONFIG, configUsedList);
    }

    public static void addScanVitals(Map<String, Object> propertiesMap) {
        Metrics m = Metrics.getInstance();
        // The environment variable wins, then the statistics.scanMethod property, and "unknown" is
        // the last fallback.
        String origin = System.getenv("MEND_SCA_SCAN_ORIGIN");
        if (origin == null || origin.isEmpty()) {
            Object scanMethod = propertiesMap.get("statistics.scanMethod");
            if (scanMethod != null) {
                origin = scanMethod.toString();
            } else {
                origin = "unknown";
            }
        }
        m.put(SCAN_ORIGIN, origin);
        // Properties that are missing come back as null, and put skips them.
        m.put(PRODUCT_NAME, propertiesMap.get("productName"));
        m.put(PROJECT_NAME, propertiesMap.get("projectName"));
        m.put(MEND_URL, propertiesMap.get("wss.url"));
    }

    public static boolean isMetricsEnabled(Map<String, Object> propertiesMap) {
        // Requires "offline" to hold a Boolean and "euaOffline" to hold a String; metrics are
        // enabled only when offline is false and euaOffline is empty.
        boolean isOffline = (boolean) propertiesMap.get("offline");
        boolean isEuaOffline = !((String) propertiesMap.get("euaOffline")).isEmpty();
        return !isOffline && !isEuaOffline;
    }

    public static void addConfigValues(Map<String, Object> propertiesMap) {
        if (propertiesMap == null || propertiesMap.isEmpty()) {
            logger.debug("No configuration values to add to metrics");
            return;
        }

        List<String> booleanConfigs = new ArrayList<>();
        // Only names already recorded by addConfigUsed are checked; a used name "x" whose property
        // is true adds "x=true".
        for (String key : getUsedConfig()) {
            if (propertiesMap.containsKey(key) && propertiesMap.get(key) instanceof Boolean) {
                boolean value = (boolean) propertiesMap.get(key);
                booleanConfigs.add(key + "=" + value);
            }
            if (key.equals("excludes")) {
                Object excludes = propertiesMap.get(key);
                // Excludes are kept only as a String array under "EXCLUDES_CONFIG", which is later
                // written as a bracketed list.
                if (excludes instanceof String[]) {
                    Metrics.getInstance().putWithPrefix("EXCLUDES", CONFIG, excludes);
                }
            }
        }
        // The list is stored even when empty, because only empty strings are rejected.
        Metrics.getInstance().putWithPrefix("BOOLEAN", CONFIG, booleanConfigs);
    }

    @SuppressWarnings("unchecked")
    private static List<String> getUsedConfig() {
        // The key matches the one written by putWithPrefix("USED", CONFIG, ...), provided CONFIG's
        // toString equals its name.
        List<String> configUsedList = (List<String>) Metrics.getInstance().get("USED_" + CONFIG.name());
        return configUsedList != null ? configUsedList : new ArrayList<>();
    }

    public static void handleOfflineMode() {
        // These names match keys composed elsewhere in this class and in Metrics, and they are
        // removed from the offline stat.
        List<String> metricsToRemove = new ArrayList<>(Arrays.asList(
                "BOOLEAN_CONFIG",
                "USED_CONFIG",
                "PROJECT_NAME",
                "PRODUCT_NAME",
                "MEND_URL",
                "EXCLUDES_CONFIG",
                "REPOSITORY_URL",
                "AGENTS_API_VERSION",
                "RESOLVERS_INVOKED"));
        // Works on the string snapshot, so the Metrics map itself keeps every entry.
        Map<String, String> data = Metrics.getInstance().getStringMetrics();
        Map<String, String> finalMetrics = new HashMap<>();
        data.forEach((key, value) -> {
            if (!metricsToRemove.contains(key)) {
                finalMetrics.put(key, value);
            }
        });
        stat stat = new stat("metrics", finalMetrics);
        Stats.getInstance().addStat(stat);
    }

    public static void handleMemoryUsage() {
        long memoryUsageMb = getMemoryUsageMb();
        logger.debug("Memory usage: {} MB", memoryUsageMb);
        // Stored as a Long, in whole megabytes.
        Metrics.getInstance().put(Metric.MEMORY_USAGE_MB, memoryUsageMb);
    }

}
