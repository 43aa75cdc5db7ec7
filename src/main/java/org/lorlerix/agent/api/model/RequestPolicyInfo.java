package org.lorlerix.agent.api.model;

import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
public class RequestPolicyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Plain strings as the server sends them; none are checked here.
     */
    private String displayName;
    private String filterType;
    private String actionType;
}
