/*
 * Extends the shared entity base with one context type string; license policies hold it as their
 * context.
 */
package com.lorlerix.jsdk.api.model.API2.response.policies;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

public class MendPolicyContextDto extends MendEntityDto {
    private String contextType;

    public String getContextType() {
        return contextType;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }
}
