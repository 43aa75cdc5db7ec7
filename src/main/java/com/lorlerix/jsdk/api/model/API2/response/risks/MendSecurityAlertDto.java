/*
 * Extends an alert with security details: the vulnerability profile, its top fix, an effectiveness
 * string, a threat assessment and the issue-tracker integration state. Type, component, alert
 * info, project and product come from MendAlertDto, so code that handles plain alerts can read
 * these too.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

import com.lorlerix.jsdk.api.model.API2.response.vulnerability.MendExploitabilityInfo;
import com.lorlerix.jsdk.api.model.API2.response.vulnerability.MendVulnerabilityFixInfoDto;
import com.lorlerix.jsdk.api.model.API2.response.vulnerability.MendVulnerabilityProfileDto;

public class MendSecurityAlertDto extends MendAlertDto {
	
	private static final long serialVersionUID = 2257271398149114961L;
	private MendVulnerabilityProfileDto vulnerability;
	private MendVulnerabilityFixInfoDto topFix;
	/**
	 * A free-form string rather than an enum, so its values are not checked here.
	 */
	private String effective;
	private MendExploitabilityInfo threatAssessment;
	private MendAlertIntegrationDto alertIntegration;

	public MendVulnerabilityProfileDto getVulnerability() {
		return vulnerability;
	}

	public MendVulnerabilityFixInfoDto getTopFix() {
		return topFix;
	}

	public String getEffective() {
		return effective;
	}

	public MendExploitabilityInfo getThreatAssessment() {
		return threatAssessment;
	}

	public MendAlertIntegrationDto getAlertIntegration() {
		return alertIntegration;
	}

	public void setVulnerability(MendVulnerabilityProfileDto vulnerability) {
		this.vulnerability = vulnerability;
	}

	public void setTopFix(MendVulnerabilityFixInfoDto topFix) {
		this.topFix = topFix;
	}

	public void setEffective(String effective) {
		this.effective = effective;
	}

	public void setThreatAssessment(MendExploitabilityInfo threatAssessment) {
		this.threatAssessment = threatAssessment;
	}

	public void setAlertIntegration(MendAlertIntegrationDto alertIntegration) {
		this.alertIntegration = alertIntegration;
	}

	public MendSecurityAlertDto() {
	}

	/**
	 * Fills only the five security fields; the implicit call to MendAlertDto's empty constructor
	 * leaves type, component, alertInfo, project and product null, and leaves uuid and name to the
	 * entity base, so those are set through setters when needed.
	 */
	public MendSecurityAlertDto(MendVulnerabilityProfileDto vulnerability, MendVulnerabilityFixInfoDto topFix, String effective, MendExploitabilityInfo threatAssessment, MendAlertIntegrationDto alertIntegration) {
		this.vulnerability = vulnerability;
		this.topFix = topFix;
		this.effective = effective;
		this.threatAssessment = threatAssessment;
		this.alertIntegration = alertIntegration;
	}

	
}
