/*
 * Response holding a message and workflows; @Data's generated equals and hashCode ignore inherited
 * base fields, since Lombok does not call super by default.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.Data;

import java.util.List;

@Data
public class MendAutomationWorkflowResponse extends Api2BaseResponseDto {

    private String                          message  ;
    private List<MendAutomationWorkflowDto> workflows;

}
