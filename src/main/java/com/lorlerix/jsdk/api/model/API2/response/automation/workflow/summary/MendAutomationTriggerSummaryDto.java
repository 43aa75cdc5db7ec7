/*
 * Holds one automation trigger's summary as a serializable bean; Lombok's @Data generates getters,
 * setters, equals, hashCode and toString from every field below.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow.summary;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class MendAutomationTriggerSummaryDto implements Serializable {
    private static final long serialVersionUID = 83167745574902581L;
    private String uuid;
    private Date updatedAt;
    private Date createdAt;
    private Long triggeringEventId;
    private String eventKey;
    private String engineType;
    private Long scopeId;
    private String scopeValue;
    private String orgUuid;
    /**
     * Primitive, so it reads false when unset; Lombok names its getter isEnabled.
     */
    private boolean enabled;
}
