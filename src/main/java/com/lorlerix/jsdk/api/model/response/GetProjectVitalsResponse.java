/*
 * Wraps the ProjectVitalsInfo entries of a vitals reply, with accessors from Lombok and a toString
 * written out by hand.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.model.response.projectvitals.ProjectVitalsInfo;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Collection;

@Data
@NoArgsConstructor
public class GetProjectVitalsResponse extends ApiResponse {

    private Collection<ProjectVitalsInfo> projectVitals;

    /**
     * The no-arg constructor generated by Lombok leaves projectVitals null; only this constructor
     * sets it.
     */
    public GetProjectVitalsResponse(Collection<ProjectVitalsInfo> projectVitals) {
        super();
        this.projectVitals = projectVitals;
    }

    @Override
    public String toString() {
        return "GetProjectVitalsResponse{" +
                "projectVitals=" + projectVitals +
                '}';
    }
}
