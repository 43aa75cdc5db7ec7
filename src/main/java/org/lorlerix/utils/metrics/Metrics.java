/*
 * Holds one shared map of named metric values, created the first time Initialize or getInstance is
 * called and seeded with three default entries. All writes go through the put variants, which
 * build a key from the enum constant, optionally joined to a prefix or suffix with an underscore,
 * and quietly skip null values and empty strings. getStringMetrics turns the whole map into
 * strings for output, writing arrays, sets and lists as a bracketed, space-separated list.
 */
package org.lorlerix.utils.metrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.metrics.enums.Metric;

import static org.lorlerix.utils.metrics.enums.Metric.*;

/**
 * A singleton object which contains all recorded metrics.
 */
public class Metrics {

    /**
     * Stays null until Initialize or getInstance runs; both create the object only when it is
     * still null, so later calls reuse the first one.
     */
    private static Metrics instance = null;
    private final Map<String, Object> metrics;
    private final Logger logger = LoggerFactory.getLogger(Metrics.class);

    private Metrics() {
        metrics = new HashMap<>();
        // Defaults ensure these keys exist even if nothing else records them; a later put with the
        // same key overwrites them.
        put(RESOLVERS_INVOKED, false);
        put(ENGINE_EXCEPTION, "none");
        put(ENGINE_NAME, "Unified-Agent");
    }

    /**
     * Initializes the metrics object.
     */
    public static void Initialize() {
        if (Metrics.instance == null) {
            Metrics.instance = new Metrics();
        }
    }

    /**
     * @return the singleton instance of the Metrics object.
     */
    public static Metrics getInstance() {
        if (Metrics.instance == null) {
            Metrics.instance = new Metrics();
        }
        return Metrics.instance;
    }

    public void put(Metric key, Object value) {
        // A rejected value leaves any earlier value under the key in place, so a null can never
        // clear a metric.
        if (isNullOrEmpty(key.name(), value)) {
            return;
        }
        metrics.put(key.name(), value);
    }

    public void putWithPrefix(String prefix, Metric key, Object value) {
        if (isNullOrEmpty(key.name(), value)) {
            return;
        }
        // The key is joined through the enum's toString, which is its name by default, so prefix
        // "npm" with TOP_FOLDERS gives "npm_TOP_FOLDERS".
        metrics.put(prefix + "_" + key, value);
    }

    /**
     * The string overload lets code in this package store keys it has already composed, such as
     * per-package-manager counters.
     */
    protected void put(String key, Object value) {
        if (isNullOrEmpty(key, value)) {
            return;
        }
        metrics.put(key, value);
    }

    public void putWithSuffix(Metric key, String suffix, Object value) {
        if (isNullOrEmpty(key.name(), value)) {
            return;
        }
        metrics.put(key + "_" + suffix, value);
    }

    /**
     * @return a map of all metrics, each value converted to string
     */
    public Map<String, String> getStringMetrics() {
        Map<String, String> stringMetrics = new HashMap<>();
        for (Map.Entry<String, Object> entry : metrics.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Arrays and sets become lists first, so the single List branch below renders all
            // three kinds.
            if (value instanceof Object[]) {
                value = new ArrayList<>(Arrays.asList((Object[])value));
            } else if (value instanceof Set) {
                value = new ArrayList<>((Set) value);
            }
            if (value instanceof List) {
                // For example, a set holding "npm" and "maven" becomes "[npm maven]", in the set's
                // iteration order.
                String joinedString =
                        "[" +
                        String.join(
                                " ",
                                ((List<String>) value).stream()
                                        .map(Object::toString)
                                        .collect(Collectors.toList())) +
                        "]";
                stringMetrics.put(key, joinedString);
            } else {
                stringMetrics.put(key, value != null ? value.toString() : "");
            }
        }
        // The result is a fresh copy wrapped read-only, so callers cannot change it and later puts
        // do not show up in it.
        return Collections.unmodifiableMap(stringMetrics);
    }

    /**
     * Returns the stored object itself, so changing a mutable value such as a list also changes
     * what is held here.
     */
    public Object get(String key) {
        return metrics.get(key);
    }

    /**
     * @param key - the key of the metric to check, for logging purposes
     * @param obj - the value to check
     * @return true if the object is null or empty, false otherwise
     */
    private boolean isNullOrEmpty(String key, Object obj) {
        if (obj == null) {
            logger.debug("Metric " + key + " is null");
            return true;
        } else if (obj instanceof String) {
            if (((String) obj).isEmpty()) {
                logger.debug("Metric " + key + " is empty");
                return true;
            }
        }
        return false;
    }
}
