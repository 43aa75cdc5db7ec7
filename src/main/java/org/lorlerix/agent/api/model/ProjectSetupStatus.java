package org.lorlerix.agent.api.model;

public enum ProjectSetupStatus {
    /**
     * This is the only constant, so a status that is set is always SUCCESS.
     */
    SUCCESS
}
