/*
 * Pairs a status string with a list of issue-tracker entries; security alerts hold it as
 * alertIntegration.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

import java.io.Serializable;
import java.util.List;

public class MendAlertIntegrationDto implements Serializable  {

	private static final long serialVersionUID = -7808988624175685299L;
	private String status;
	/**
	 * Has no initial value, so getIssues returns null until set, and the given list is kept as is
	 * rather than copied.
	 */
	private List<MendIssueTrackerDto> issues;

	public String getStatus() {
		return status;
	}

	public List<MendIssueTrackerDto> getIssues() {
		return issues;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIssues(List<MendIssueTrackerDto> issues) {
		this.issues = issues;
	}

	public MendAlertIntegrationDto() {
	}

	public MendAlertIntegrationDto(String status, List<MendIssueTrackerDto> issues) {
		this.status = status;
		this.issues = issues;
	}

}
