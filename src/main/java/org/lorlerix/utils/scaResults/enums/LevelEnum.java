/*
 * Three levels, INFO, WARN and ERROR, in ascending ordinal order.
 */
package org.lorlerix.utils.scaResults.enums;

public enum LevelEnum {
    INFO, WARN, ERROR
}
