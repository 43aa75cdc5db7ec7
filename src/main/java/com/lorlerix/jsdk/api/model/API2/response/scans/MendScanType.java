/*
 * Kinds of scan; CN stays defined but is marked deprecated.
 */
package com.lorlerix.jsdk.api.model.API2.response.scans;

public enum MendScanType {

    SCA,

    SAST,

    @Deprecated
    CN,

    UNIFIED,

    IAC,

    IMG

}
