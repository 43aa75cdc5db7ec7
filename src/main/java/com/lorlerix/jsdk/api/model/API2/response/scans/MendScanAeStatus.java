/*
 * Three named outcomes: failed, processed or ignored; ordinals follow this order.
 */
package com.lorlerix.jsdk.api.model.API2.response.scans;

public enum MendScanAeStatus {

    FAILED,

    PROCESSED,

    IGNORED

}
