package org.lorlerix.agent.api.dispatch;

import lombok.Getter;
import lombok.Setter;
import org.lorlerix.agent.api.model.AgentProjectInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An inventory update as sent to the server; kept as a file when working offline.
 */
@Getter
@Setter
public class UpdateInventoryRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orgToken;
    private String userKey;
    private String product;
    private String productVersion;
    private String requesterEmail;
    /**
     * A primitive long, so an unset value is 0, never null.
     */
    private long timeStamp;
    /**
     * Starts as an empty list rather than null.
     */
    private List<AgentProjectInfo> projects = new ArrayList<>();
}
