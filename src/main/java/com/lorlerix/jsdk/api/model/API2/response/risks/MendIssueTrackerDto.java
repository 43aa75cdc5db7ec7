/*
 * Records one ticket in an external issue tracker: its status, link, tracker type and identifier,
 * all as plain strings with no validation or parsing. MendAlertIntegrationDto keeps a list of
 * these.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

import java.io.Serializable;

public class MendIssueTrackerDto implements Serializable  {


	private static final long serialVersionUID = -2443579362050795385L;
	private String	issueStatus;
	private String	url;
	private String	issueTrackerType;
	private String	issueIdentifier;

	public String getIssueStatus() {
		return issueStatus;
	}

	public String getUrl() {
		return url;
	}

	public String getIssueTrackerType() {
		return issueTrackerType;
	}

	public String getIssueIdentifier() {
		return issueIdentifier;
	}

	public void setIssueStatus(String issueStatus) {
		this.issueStatus = issueStatus;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIssueTrackerType(String issueTrackerType) {
		this.issueTrackerType = issueTrackerType;
	}

	public void setIssueIdentifier(String issueIdentifier) {
		this.issueIdentifier = issueIdentifier;
	}

	public MendIssueTrackerDto() {
	}

	/**
	 * Takes the four strings in field order (status, url, tracker type, identifier); since all are
	 * String, swapping two arguments still compiles.
	 */
	public MendIssueTrackerDto(String issueStatus, String url, String issueTrackerType, String issueIdentifier) {
		this.issueStatus = issueStatus;
		this.url = url;
		this.issueTrackerType = issueTrackerType;
		this.issueIdentifier = issueIdentifier;
	}

}
