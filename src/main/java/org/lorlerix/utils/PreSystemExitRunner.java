package org.lorlerix.utils;

/**
 * Work that runs just before the program exits.
 */
public interface PreSystemExitRunner {

    /**
     * An Exception thrown here is logged, and the other runners still run.
     */
    void runPreExit();
}
