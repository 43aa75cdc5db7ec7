/*
 * One-constant enum: PM is the only type value it offers.
 */
package org.lorlerix.utils.scaResults.enums;

public enum TypeEnum {
    PM
}
