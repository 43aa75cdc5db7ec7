/*
 * How SystemExit logs its exit message: error, warning or info.
 */
package org.lorlerix.termination;

public enum SystemExitLogLevel {
    INFO, WARN, ERROR
}
