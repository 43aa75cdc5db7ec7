/*
 * Describes one condition of an automation workflow: a fact property, a comparator name and a list
 * of labelled fact values, plus a left operator name, priority, enabled flag, group and display
 * name. Conditions sort by ascending priority through compareTo, and
 * MendAutomationConditionGroupDto holds them as a list. The class evaluates nothing; it only
 * carries the fields set by setters or the all-field constructor.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import com.lorlerix.jsdk.api.model.API2.response.automation.configuration.MendLabelValueDto;

import java.io.Serializable;
import java.util.List;

public class MendAutomationConditionDto implements Comparable<MendAutomationConditionDto>, Serializable {
    private static final long serialVersionUID = 60676167271014402L;

    private String uuid;
    private String leftOperatorName;
    private String factProperty;
    private String factComparatorName;
    /**
     * Stored by reference with no default, so it is null until set, and the setter and constructor
     * keep whatever list the caller passes.
     */
    private List<MendLabelValueDto> factValue;
    private int priority;
    /**
     * True by default only through the no-argument constructor; the all-field constructor takes it
     * from its argument, so passing false there disables the condition.
     */
    private boolean enabled = true;
    private String group;
    private String displayName;

    /**
     * Subtracts priorities to order ascending: this at 1 and that at 4 gives -3, so this condition
     * sorts first; a priority of -2 still sorts ahead of 0.
     */
    @Override
    public int compareTo(MendAutomationConditionDto that) {
        return this.getPriority() - that.getPriority();
    }

    public String getUuid() {
        return uuid;
    }

    public String getLeftOperatorName() {
        return leftOperatorName;
    }

    public String getFactProperty() {
        return factProperty;
    }

    public String getFactComparatorName() {
        return factComparatorName;
    }

    public List<MendLabelValueDto> getFactValue() {
        return factValue;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getGroup() {
        return group;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLeftOperatorName(String leftOperatorName) {
        this.leftOperatorName = leftOperatorName;
    }

    public void setFactProperty(String factProperty) {
        this.factProperty = factProperty;
    }

    public void setFactComparatorName(String factComparatorName) {
        this.factComparatorName = factComparatorName;
    }

    public void setFactValue(List<MendLabelValueDto> factValue) {
        this.factValue = factValue;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public MendAutomationConditionDto(String uuid, String leftOperatorName, String factProperty, String factComparatorName, List<MendLabelValueDto> factValue, int priority, boolean enabled, String group, String displayName) {
        this.uuid = uuid;
        this.leftOperatorName = leftOperatorName;
        this.factProperty = factProperty;
        this.factComparatorName = factComparatorName;
        this.factValue = factValue;
        this.priority = priority;
        this.enabled = enabled;
        this.group = group;
        this.displayName = displayName;
    }

    public MendAutomationConditionDto() {
    }
}
