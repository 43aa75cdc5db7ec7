/*
 * One-constant enum: UA is the only tool value it offers.
 */
package org.lorlerix.utils.scaResults.enums;

public enum ToolEnum {
    UA
}
