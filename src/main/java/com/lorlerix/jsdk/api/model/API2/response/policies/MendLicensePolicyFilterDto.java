/*
 * Describes which licenses a policy targets: a type string, a list of license entities and an
 * inclusive flag, each stored and returned by reference.
 */
package com.lorlerix.jsdk.api.model.API2.response.policies;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

import java.util.List;

public class MendLicensePolicyFilterDto {
    private String type;
    private List<MendEntityDto> licenses;
    /**
     * Boxed, so null stays distinct from false; unboxing an unset value throws
     * NullPointerException.
     */
    private Boolean inclusive;

    public String getType() {
        return type;
    }

    public List<MendEntityDto> getLicenses() {
        return licenses;
    }

    public Boolean getInclusive() {
        return inclusive;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLicenses(List<MendEntityDto> licenses) {
        this.licenses = licenses;
    }

    public void setInclusive(Boolean inclusive) {
        this.inclusive = inclusive;
    }
}
