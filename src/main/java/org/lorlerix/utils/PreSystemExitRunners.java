package org.lorlerix.utils;

import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The runners registered to run before the program exits, in the order they were added.
 */
public class PreSystemExitRunners {

    private static final Logger logger = LoggerFactory.getLogger(PreSystemExitRunners.class);
    /**
     * Guarded by the class lock, since add and runAll are synchronized.
     */
    private static final List<PreSystemExitRunner> runners = new ArrayList<>();

    private PreSystemExitRunners() {
    }

    public static synchronized void add(PreSystemExitRunner runner) {
        runners.add(runner);
    }

    /**
     * Runs each runner once; a failing runner does not stop the others.
     */
    public static synchronized void runAll() {
        for (PreSystemExitRunner runner : runners) {
            try {
                runner.runPreExit();
            } catch (Exception e) {
                // Only Exception is caught. An Error ends the loop and leaves the list uncleared.
                logger.warn("Failed to run a pre-exit step: {}", e.getMessage());
            }
        }
        // The list is cleared so a second runAll does not run the same runners again.
        runners.clear();
    }
}
