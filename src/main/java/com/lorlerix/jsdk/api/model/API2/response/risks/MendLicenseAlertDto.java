package com.lorlerix.jsdk.api.model.API2.response.risks;

/**
 * An alert raised on a library because of its license.
 */
public class MendLicenseAlertDto extends MendAlertDto {
    /**
     * Adds no fields to MendAlertDto; only the class tells them apart.
     */
    private static final long serialVersionUID = -8007356521183461025L;
}
