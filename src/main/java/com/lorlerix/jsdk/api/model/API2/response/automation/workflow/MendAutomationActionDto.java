/*
 * Describes one action step of an automation workflow: its action type, flavor, nested value
 * payload, priority, a disabled string and an exclusive flag. Instances order by priority through
 * compareTo, so sorting a list of actions runs them from lowest to highest priority. Fields are
 * filled through setters or the all-field constructor, and nothing here checks them.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import java.io.Serializable;

public class MendAutomationActionDto implements Comparable<MendAutomationActionDto>, Serializable {
    private static final long serialVersionUID = 8757240190633559859L;

    private String                               uuid;
    private String                               actionType;
    private String                               flavor;
    private MendAutomationActionValueJsonDto value;
    private int                                  priority;
    /**
     * Kept as a String rather than a boolean; the class never reads or interprets it, so its
     * values are whatever the setter or constructor receive.
     */
    private String disabled;
    /**
     * False by default only through the no-argument constructor; the all-field constructor
     * overwrites it with its argument.
     */
    private boolean                              exclusive = false;

    /**
     * Subtracts priorities to order ascending: priority 2 against 5 gives -3, so this action sorts
     * first; equal priorities give 0, and List.sort, being stable, keeps their existing order.
     */
    @Override
    public int compareTo(MendAutomationActionDto that) {
        return this.getPriority() - that.getPriority();
    }

    public String getUuid() {
        return uuid;
    }

    public String getActionType() {
        return actionType;
    }

    public String getFlavor() {
        return flavor;
    }

    public MendAutomationActionValueJsonDto getValue() {
        return value;
    }

    public int getPriority() {
        return priority;
    }

    public String getDisabled() {
        return disabled;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setValue(MendAutomationActionValueJsonDto value) {
        this.value = value;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public MendAutomationActionDto(String uuid, String actionType, String flavor, MendAutomationActionValueJsonDto value, int priority, String disabled, boolean exclusive) {
        this.uuid = uuid;
        this.actionType = actionType;
        this.flavor = flavor;
        this.value = value;
        this.priority = priority;
        this.disabled = disabled;
        this.exclusive = exclusive;
    }

    public MendAutomationActionDto() {
    }
}
