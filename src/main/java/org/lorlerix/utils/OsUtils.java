/*
 * Platform helpers: the file separator, and a Windows check by the prefix of the os.name system
 * property.
 */
package org.lorlerix.utils;

import java.io.File;

public class OsUtils {

    public static final String SYS_FILE_SEPARATOR = File.separator;

    private OsUtils() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
