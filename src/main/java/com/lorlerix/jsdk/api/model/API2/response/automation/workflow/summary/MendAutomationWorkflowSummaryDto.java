/*
 * Entry for one workflow in an organization's list, read as an API 2.0 response object: its uuid,
 * name and description, plus a summary object for its trigger.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow.summary;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An automation workflow as listed for an organization.
 */
@Getter
@Setter
@NoArgsConstructor
public class MendAutomationWorkflowSummaryDto extends Api2BaseResponseDto {
    private static final long serialVersionUID = 2811964036017252304L;
    private String uuid;
    private String name;
    private String description;
    private MendAutomationTriggerSummaryDto trigger;
}
