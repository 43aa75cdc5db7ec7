/*
 * Holds the status string, user comment, and detection and modification times for an alert;
 * MendAlertDto refers to it as alertInfo. It can be built empty or with all four values.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

import java.io.Serializable;
import java.util.Date;

public class MendAlertInfoDto implements Serializable {
	/**
	 * Version id for Java serialization of this class.
	 */
	private static final long serialVersionUID = -5068938153323936203L;
	private String										status;
	private MendUserCommentDto									comment;
	/**
	 * Dates are kept and returned as the caller's own objects, so mutating a returned Date changes
	 * this record.
	 */
	private Date										detectedAt;
	private Date										modifiedAt;

	public String getStatus() {
		return status;
	}

	public MendUserCommentDto getComment() {
		return comment;
	}

	public Date getDetectedAt() {
		return detectedAt;
	}

	public Date getModifiedAt() {
		return modifiedAt;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setComment(MendUserCommentDto comment) {
		this.comment = comment;
	}

	public void setDetectedAt(Date detectedAt) {
		this.detectedAt = detectedAt;
	}

	public void setModifiedAt(Date modifiedAt) {
		this.modifiedAt = modifiedAt;
	}

	public MendAlertInfoDto() {
	}

	/**
	 * Assigns status, comment, detectedAt and modifiedAt in that order; any of them may be null.
	 */
	public MendAlertInfoDto(String status, MendUserCommentDto comment, Date detectedAt, Date modifiedAt) {
		this.status = status;
		this.comment = comment;
		this.detectedAt = detectedAt;
		this.modifiedAt = modifiedAt;
	}

}
