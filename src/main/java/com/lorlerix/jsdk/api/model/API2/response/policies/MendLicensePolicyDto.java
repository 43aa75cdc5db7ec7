/*
 * Holds one license policy as plain data: who owns it, its ordering, the filter that picks
 * licenses, the action taken, the context it applies in, and audit times. Every getter returns the
 * stored reference and every setter replaces it without copying, so callers share nested filters,
 * dates and contexts with this object.
 */
package com.lorlerix.jsdk.api.model.API2.response.policies;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.user.MendUserInfoDto;

import java.util.Date;

public class MendLicensePolicyDto extends MendEntityDto {
    private MendUserInfoDto owner;
    private Date createdAt;
    /**
     * A primitive, so an unset priority reads as 0, while aggregatedPriority below is boxed and
     * reads as null when never set.
     */
    private int priority;
    private MendLicensePolicyFilterDto filter;
    private MendPolicyActionDto action;
    private MendPolicyContextDto context;
    /**
     * Defaults to false, so a policy whose enabled flag was never set reports itself as disabled.
     */
    private boolean enabled;
    private Date modifiedAt;
    private String modifiedBy;
    private Integer aggregatedPriority;

    public MendUserInfoDto getOwner() {
        return owner;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getPriority() {
        return priority;
    }

    public MendLicensePolicyFilterDto getFilter() {
        return filter;
    }

    public MendPolicyActionDto getAction() {
        return action;
    }

    public MendPolicyContextDto getContext() {
        return context;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Can return null; unboxing the result into an int without a null check throws
     * NullPointerException.
     */
    public Integer getAggregatedPriority(){
        return aggregatedPriority;
    }

    public void setOwner(MendUserInfoDto owner) {
        this.owner = owner;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setFilter(MendLicensePolicyFilterDto filter) {
        this.filter = filter;
    }

    public void setAction(MendPolicyActionDto action) {
        this.action = action;
    }

    public void setContext(MendPolicyContextDto context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setModifiedAt(Date modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setAggregatedPriority(Integer aggregatedPriority){
        this.aggregatedPriority=aggregatedPriority;
    }


}
