/*
 * Ordered scan states; placeholders keep their slots, so removing or reordering any constant
 * changes the ordinal() of later states.
 */
package com.lorlerix.jsdk.api.model.API2.response.scans;

public enum MendScanStatus {
    PLACE_HOLDER_01,
    PLACE_HOLDER_02,
    PLACE_HOLDER_03,
    RUNNING,
    PLACE_HOLDER_04,
    PLACE_HOLDER_05,
    PLACE_HOLDER_06,
    PARTIAL,
    PROCESSING,
    PLACE_HOLDER_07,
    PLACE_HOLDER_08,
    PLACE_HOLDER_09,
    FINISHED,
    PLACE_HOLDER_10,
    PLACE_HOLDER_11,
    PLACE_HOLDER_12,
    FAILED;

}
