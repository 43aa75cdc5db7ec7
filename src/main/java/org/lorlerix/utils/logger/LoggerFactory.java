package org.lorlerix.utils.logger;

import org.slf4j.Logger;

/**
 * The program's loggers, handed out by slf4j.
 */
public class LoggerFactory {

    private LoggerFactory() {
    }

    /**
     * Only delegates, so each logger is named after the given class.
     */
    public static Logger getLogger(Class<?> clazz) {
        return org.slf4j.LoggerFactory.getLogger(clazz);
    }
}
