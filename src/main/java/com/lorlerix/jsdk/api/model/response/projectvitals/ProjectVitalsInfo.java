/*
 * Plain project vitals; both dates are kept as strings, so no date format is applied when reading
 * them.
 */
package com.lorlerix.jsdk.api.model.response.projectvitals;

import lombok.Data;

/**
 * Vitals of one project.
 */
@Data
public class ProjectVitalsInfo {
    private String name;
    private String token;
    private String creationDate;
    private String lastUpdatedDate;
}
