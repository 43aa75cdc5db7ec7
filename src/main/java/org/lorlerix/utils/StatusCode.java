/*
 * Exit codes passed to System.exit; on Unix-like systems -1 and -2 show up as 255 and 254.
 */
package org.lorlerix.utils;

/**
 * The program's exit codes.
 */
public enum StatusCode {
    SUCCESS(0),
    ERROR(-1),
    POLICY_VIOLATION(-2);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
