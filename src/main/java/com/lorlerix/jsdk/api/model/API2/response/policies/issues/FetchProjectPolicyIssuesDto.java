/*
 * Carries a policy-issues response for one project: the organization, product and project
 * hierarchy entries plus the issues found, on top of the common response base.
 */
package com.lorlerix.jsdk.api.model.API2.response.policies.issues;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import com.lorlerix.jsdk.api.model.response.fetchData.WSHierarchyDTO;
import com.lorlerix.jsdk.api.model.response.fetchData.WSIssueDTO;

import java.util.LinkedList;
import java.util.List;

public class FetchProjectPolicyIssuesDto extends Api2BaseResponseDto {
    private WSHierarchyDTO organization;
    private WSHierarchyDTO product;
    private WSHierarchyDTO project;
    /**
     * Starts as an empty list, so getIssues gives a list rather than null until setIssues is
     * passed null; the setter keeps the caller's list and the getter returns the live one, so
     * edits through either show in both.
     */
    private List<WSIssueDTO> issues = new LinkedList<WSIssueDTO>();

    public WSHierarchyDTO getOrganization() {
        return organization;
    }

    public WSHierarchyDTO getProduct() {
        return product;
    }

    public WSHierarchyDTO getProject() {
        return project;
    }

    public List<WSIssueDTO> getIssues() {
        return issues;
    }

    public void setOrganization(WSHierarchyDTO organization) {
        this.organization = organization;
    }

    public void setProduct(WSHierarchyDTO product) {
        this.product = product;
    }

    public void setProject(WSHierarchyDTO project) {
        this.project = project;
    }

    public void setIssues(List<WSIssueDTO> issues) {
        this.issues = issues;
    }
}
