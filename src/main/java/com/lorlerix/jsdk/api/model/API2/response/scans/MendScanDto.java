/*
 * Holds one scan's response data as mutable fields with Lombok accessors, adding scan timing,
 * ownership ids and outcome flags to the inherited entity fields.
 */
package com.lorlerix.jsdk.api.model.API2.response.scans;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class MendScanDto extends MendEntityDto {

    /**
     * Type, status and aeStatus are plain strings, so setting them applies no check against the
     * scan enums.
     */
    private String type;
    private String status;
    private String aeStatus;
    private Integer projectId;
    private Integer productId;
    private Integer domainId;
    private String projectUuid;
    private String processUuid;
    private Boolean hasViolations;
    private Date startTime;
    private Date endTime;
    private Date lastModified;
    private String configurationName;
    private Boolean enforceFailedBuild;
}
