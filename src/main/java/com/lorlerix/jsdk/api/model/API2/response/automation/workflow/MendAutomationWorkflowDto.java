/*
 * Bundles one automation workflow: its details, trigger, condition groups, scope condition groups
 * and actions, with Lombok-generated accessors and constructors.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class MendAutomationWorkflowDto extends Api2BaseResponseDto {
    private static final long serialVersionUID = -2383020100739158175L;

    private                 MendAutomationWorkflowDetailsDto       workflow             ;
    private                 MendAutomationTriggerDto               trigger              ;
    /**
     * The no-argument constructor leaves the three lists empty; the all-args constructor
     * overwrites them with its arguments, so a null passed there stays null.
     */
    private List<MendAutomationConditionGroupDto> conditionsGroups     = new ArrayList<>();
    private List<MendAutomationConditionGroupDto> scopeConditionGroups = new ArrayList<>();
    private List<MendAutomationActionDto>         actions              = new ArrayList<>();

}
