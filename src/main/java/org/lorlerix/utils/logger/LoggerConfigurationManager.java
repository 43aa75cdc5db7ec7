package org.lorlerix.utils.logger;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the program keeps its log files: the folder named by the system property "log.dir", else
 * the working folder.
 */
public class LoggerConfigurationManager {

    private LoggerConfigurationManager() {
    }

    public static Path getJsonLogPath(String fileName) {
        // Without the property the folder is ".", e.g. "app.json" gives "./app.json".
        return Paths.get(System.getProperty("log.dir", "."), fileName);
    }
}
