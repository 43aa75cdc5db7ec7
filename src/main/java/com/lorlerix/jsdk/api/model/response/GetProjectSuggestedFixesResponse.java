/*
 * Carries the list of suggested fixes for a project reply. The list is built empty and is exposed
 * directly through a getter and replaced through a setter.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.alerts.vulnerabilities.fix.suggested.SuggestedFixDto;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class GetProjectSuggestedFixesResponse extends ApiResponse {

    private List<SuggestedFixDto> suggestedFixes;

    /**
     * Starting from an empty list means getSuggestedFixes returns a non-null list unless
     * setSuggestedFixes is given null.
     */
    public GetProjectSuggestedFixesResponse() {
        suggestedFixes = new ArrayList<>();
    }


    public List<SuggestedFixDto> getSuggestedFixes() {
        return suggestedFixes;
    }

    public void setSuggestedFixes(List<SuggestedFixDto> suggestedFixes) {
        this.suggestedFixes = suggestedFixes;
    }


}
