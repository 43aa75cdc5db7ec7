/*
 * Declares three fix strategy constants, and their order sets ordinals 0, 1 and 2.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

public enum MendFixStrategy {
    UNKNOWN,
    TRANSITIVE_AWARE,
    LVP
}
