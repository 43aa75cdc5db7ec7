/*
 * Response describing one tracked issue: its identifiers, the account, domain, application and
 * project entities linked to it, who created it, its status, failure reason, public link and
 * timestamps.
 */
package com.lorlerix.jsdk.api.model.API2.response.trackedIssue;

import com.lorlerix.jsdk.api.model.API2.request.trackedIssue.MendTrackedIssueStatus;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Date;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class MendTrackedIssueDto extends Api2BaseResponseDto {

    private String uuid;
    private String issueId;
    private String origin;
    private String issueKey;
    private MendEntityDto account;
    private MendEntityDto domain;
    private MendEntityDto application;
    private MendEntityDto project;
    /**
     * status uses the request-side status enum while issueStatus is a free string; both are stored
     * independently with no check between them.
     */
    private MendTrackedIssueStatus status;
    private String issueStatus;
    private String failureReason;
    private String publicLink;
    private Date creationDate;
    private Date updatedAt;
    private MendEntityDto createdBy;

}
