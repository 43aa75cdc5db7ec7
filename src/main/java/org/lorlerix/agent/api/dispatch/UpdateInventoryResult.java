package org.lorlerix.agent.api.dispatch;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to an inventory update: the id of each project by name.
 */
@Getter
@Setter
public class UpdateInventoryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String organization;
    /**
     * Starts empty, not null, so a lookup by a project name the server left out simply returns
     * null.
     */
    private Map<String, Integer> projectNamesToIds = new HashMap<>();
}
