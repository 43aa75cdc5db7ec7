/*
 * Groups automation conditions under a left operator name, a priority and an enabled flag. Groups
 * sort by ascending priority through compareTo, just like the conditions inside them. The
 * no-argument constructor leaves conditions as an empty ArrayList, while the setter and all-field
 * constructor replace it with the caller's list, which may be null.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MendAutomationConditionGroupDto implements Comparable<MendAutomationConditionGroupDto>, Serializable {
    private static final long serialVersionUID = 8231259990019058808L;

    private String                         uuid;
    private String                         leftOperatorName;
    private int                            priority;
    private boolean                        enabled = true;
    /**
     * getConditions returns this same list, so adding to the returned list changes the group
     * directly.
     */
    private List<MendAutomationConditionDto> conditions   = new ArrayList<>();

    /**
     * Priority 3 against 7 returns -4, so a sorted list of groups puts the priority-3 group first;
     * equal priorities return 0.
     */
    @Override
    public int compareTo(MendAutomationConditionGroupDto that) {
        return this.getPriority() - that.getPriority();
    }

    public String getUuid() {
        return uuid;
    }

    public String getLeftOperatorName() {
        return leftOperatorName;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<MendAutomationConditionDto> getConditions() {
        return conditions;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLeftOperatorName(String leftOperatorName) {
        this.leftOperatorName = leftOperatorName;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setConditions(List<MendAutomationConditionDto> conditions) {
        this.conditions = conditions;
    }

    public MendAutomationConditionGroupDto(String uuid, String leftOperatorName, int priority, boolean enabled, List<MendAutomationConditionDto> conditions) {
        this.uuid = uuid;
        this.leftOperatorName = leftOperatorName;
        this.priority = priority;
        this.enabled = enabled;
        this.conditions = conditions;
    }

    public MendAutomationConditionGroupDto() {
    }
}
