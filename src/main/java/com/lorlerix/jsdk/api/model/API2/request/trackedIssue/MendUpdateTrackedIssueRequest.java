/*
 * Builds the PUT call that updates one tracked issue in a project. The project token and uuid feed
 * only the URL path and carry @JsonIgnore, so they stay out of the JSON body. The other five
 * fields form the body. The reply is read as a wrapped MendTrackedIssueDto. All seven values come
 * from the constructor and can be replaced through setters before the request is sent.
 */
package com.lorlerix.jsdk.api.model.API2.request.trackedIssue;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.trackedIssue.MendTrackedIssueDto;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendUpdateTrackedIssueRequest extends Api2BaseSingleRequest<MendTrackedIssueDto> {

	/**
	 * Fills the first placeholder in getPath rather than the body.
	 */
	@JsonIgnore
	private String projectToken;
	
	/**
	 * Fills the second placeholder in getPath rather than the body.
	 */
	@JsonIgnore
	private String uuid;
	
	/**
	 * The enum status and the free-text issueStatus are separate body fields.
	 */
	private MendTrackedIssueStatus status;	
	private String issueStatus;
	private String failureReason;
	private String issueKey;
	private String publicLink;
		
	@Override
	public HttpMethod getMethod() {
		return HttpMethod.PUT;
	}

	@Override
	public String getPath() {
		// For token abc and uuid 42 the path is /api/v2.0/projects/abc/trackedIssues/42; a null
		// value is formatted as the text null.
		return String.format("/api/v2.0/projects/%s/trackedIssues/%s", this.projectToken, this.uuid);
	}

	@Override
	public ParameterizedTypeReference<Api2ResponseWrapper<MendTrackedIssueDto>> getResponseType() {
		// The anonymous subclass keeps the full generic type at runtime, so Spring can read the
		// wrapper's payload as MendTrackedIssueDto.
		return new ParameterizedTypeReference<Api2ResponseWrapper<MendTrackedIssueDto>>() {};
	}	
	
	public String getProjectToken() {
		return this.projectToken;
	}
	
	public String getUuid() {
		return this.uuid;
	}

	public MendTrackedIssueStatus getStatus(){
		return this.status;
	}
	
	public String getIssueStatus() {
		return this.issueStatus;
	}
	
	public String getFailureReason() {
		return this.failureReason;
	}
	
	public String getIssueKey() {
		return this.issueKey;
	}
	
	public String getPublicLink() {
		return this.publicLink;
	}	
	
	@JsonIgnore
	public void setProjectToken(String projectToken) {
		this.projectToken = projectToken;
	}
	
	@JsonIgnore
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public void setStatus(MendTrackedIssueStatus status) {
		this.status = status;
	}
 	
	public void setIssueStatus(String issueStatus) {
		this.issueStatus = issueStatus;
	}
	
	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}
	
	public void setIssueKey(String issueKey) {
		this.issueKey = issueKey;
	}
	
	public void setPublicLink(String publicLink) {
		this.publicLink = publicLink;
	}

	public MendUpdateTrackedIssueRequest(String projectToken, String uuid, MendTrackedIssueStatus status, String issueStatus, String failureReason, String issueKey, String publicLink) {
		this.projectToken = projectToken;
		this.uuid = uuid;
		this.status = status;
		this.issueStatus = issueStatus;
		this.failureReason = failureReason;
		this.issueKey = issueKey;
		this.publicLink = publicLink;
	}

}
