/*
 * Carries an automation trigger's event key, engine type, scope and organisation, application and
 * project uuids, with Lombok @Data generating accessors, equals, hashCode and toString.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import lombok.Data;

import java.io.Serializable;

@Data
public class MendAutomationTriggerDto implements Serializable {
    private static final long serialVersionUID = 4535283947662537313L;

    private String  uuid;
    private String  eventKey;
    private String  engineType;
    private String  scopeType;
    private String  scopeValue;
    private String  orgUuid;
    private String  appUuid;
    private String  projectUuid;
    private boolean enabled = true;
}
