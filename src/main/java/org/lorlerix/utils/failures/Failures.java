/*
 * A singleton for the whole run that gathers failure messages by package manager. A manager's list
 * is created on its first failure and keeps messages in the order they are added, duplicates
 * included.
 */
package org.lorlerix.utils.failures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Failure messages of the run, by package manager.
 */
public class Failures {

    private static final Failures instance = new Failures();

    private final Map<String, List<String>> failures = new HashMap<>();

    private Failures() {
    }

    public static Failures getInstance() {
        return instance;
    }

    public synchronized void addFailure(String packageManager, String message) {
        failures.computeIfAbsent(packageManager, k -> new ArrayList<>()).add(message);
    }

    public synchronized Map<String, List<String>> getFailures() {
        return failures;
    }
}
