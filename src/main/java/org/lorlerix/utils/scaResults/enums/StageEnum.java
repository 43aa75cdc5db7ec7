/*
 * One-constant enum: RESOLUTION is the only stage it can name.
 */
package org.lorlerix.utils.scaResults.enums;

public enum StageEnum {
    RESOLUTION
}
