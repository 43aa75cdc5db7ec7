/*
 * Serializable value object for one automation workflow, holding its uuid, name and description;
 * Lombok @Data supplies accessors, equals, hashCode and toString.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * The name and description of an automation workflow.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MendAutomationWorkflowDetailsDto implements Serializable {
    private static final long serialVersionUID = -3047826153358611942L;
    private String uuid;
    private String name;
    private String description;
}
