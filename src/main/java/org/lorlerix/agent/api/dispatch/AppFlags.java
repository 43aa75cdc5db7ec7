/*
 * Enum of application flags, with the single constant UPLOAD_SCA_LOGS.
 */
package org.lorlerix.agent.api.dispatch;

public enum AppFlags {
    UPLOAD_SCA_LOGS
}
