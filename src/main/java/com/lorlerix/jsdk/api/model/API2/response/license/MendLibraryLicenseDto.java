/*
 * Serializable license entry for a library, extending the shared entity DTO with a user-assignment
 * flag and the license references behind it; Lombok supplies the getters and setters.
 */
package com.lorlerix.jsdk.api.model.API2.response.license;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLicenseReferenceDto;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.List;

@Getter
@Setter
public class MendLibraryLicenseDto extends MendEntityDto implements Serializable {
    private static final long serialVersionUID = -4192534162630277619L;

    /**
     * Primitive, so a no-arg instance starts as false rather than null.
     */
    private boolean assignedByUser;
    private List<MendLicenseReferenceDto> licenseReferences;

    public MendLibraryLicenseDto() {
    }

    /**
     * Keeps the given list as the same reference without copying it, so later changes to that list
     * show through this object.
     */
    public MendLibraryLicenseDto(boolean assignedByUser, List<MendLicenseReferenceDto> licenseReferences) {
        this.assignedByUser = assignedByUser;
        this.licenseReferences = licenseReferences;
    }

}
