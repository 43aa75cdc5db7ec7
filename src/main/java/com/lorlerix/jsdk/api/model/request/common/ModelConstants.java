package com.lorlerix.jsdk.api.model.request.common;

/**
* Class containing static model constants
*/
public class ModelConstants {
    /** The static path prefix for api V1.4: "/api/v1.4" */
    public static final String API_V1_4_PREFIX = "/api/v1.4";

    /** The static path prefix for internal api V1.0: "/internal/v1.0" */
    public static final String API_V1_0_INTERNAL_PREFIX = "/internal/v1.0";
}
