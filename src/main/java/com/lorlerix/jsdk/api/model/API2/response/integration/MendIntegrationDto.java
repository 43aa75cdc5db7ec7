/*
 * Holds one integration record as returned in a response: its identifier, status, type, free-form
 * extra data, creator and two timestamps. It has no logic beyond storing values. Either the
 * all-arguments constructor fills every field at once, or the no-argument constructor leaves them
 * null for the setters to fill one by one. No setter checks or converts its input.
 */
package com.lorlerix.jsdk.api.model.API2.response.integration;

import com.lorlerix.jsdk.api.model.API2.request.integration.MendIntegrationStatus;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;

import java.util.Date;

public class MendIntegrationDto extends Api2BaseResponseDto {
    private String uuid;
    private MendIntegrationStatus status;
    private String type;
    /**
     * Typed as Object, so this class fixes no shape for the extra data, and callers must test the
     * runtime type before casting.
     */
    private Object extraData;
    private String createdBy;
    /**
     * Date is mutable and is stored and returned by reference, so changing the Date later changes
     * this object's timestamp too.
     */
    private Date creationDate;
    private Date lastUpdate;

    public String getUuid() {
        return this.uuid;
    }

    public MendIntegrationStatus getStatus() {
        return this.status;
    }

    public String getType() {
        return this.type;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    public String getCreatedBy() {
        return this.createdBy;
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public Date getLastUpdate() {
        return this.lastUpdate;
    }

    public void setUuid(final String uuid) {
        this.uuid = uuid;
    }

    public void setStatus(final MendIntegrationStatus status) {
        this.status = status;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setExtraData(final Object extraData) {
        this.extraData = extraData;
    }

    public void setCreatedBy(final String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreationDate(final Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setLastUpdate(final Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * uuid, type and createdBy are all String, so swapping two of them still compiles and goes
     * unnoticed; keep the argument order in step with the parameter list.
     */
    public MendIntegrationDto(final String uuid, final MendIntegrationStatus status, final String type, final Object extraData, final String createdBy, final Date creationDate, final Date lastUpdate) {
        this.uuid = uuid;
        this.status = status;
        this.type = type;
        this.extraData = extraData;
        this.createdBy = createdBy;
        this.creationDate = creationDate;
        this.lastUpdate = lastUpdate;
    }

    /**
     * Every field starts as null here, so getters return null until the matching setter has been
     * called.
     */
    public MendIntegrationDto() {
    }
}
