/*
 * An Ant-style pattern matching every path under any node_modules folder.
 */
package org.lorlerix.utils;

public class Constants {

    public static final String NODE_MODULES_PATTERN = "**/node_modules/**";

    private Constants() {
    }
}
