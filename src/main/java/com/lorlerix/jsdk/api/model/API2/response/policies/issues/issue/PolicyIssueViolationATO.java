/*
 * Ties one library to one policy, with creation and last-modified times and the collection of
 * policy violations for that pair.
 */
package com.lorlerix.jsdk.api.model.API2.response.policies.issues.issue;

import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryDto;
import com.lorlerix.jsdk.api.model.response.fetchData.PolicyViolationDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class PolicyIssueViolationATO {
    private MendLibraryDto library;
    private MendPolicyDto policy;
    /**
     * Dates are kept and returned as the same mutable objects, so changing a returned Date alters
     * this record.
     */
    private Date creationTime;
    private Date lastModified;
    /**
     * Begins as an empty ArrayList, so getPolicyViolations is non-null until setPolicyViolations
     * passes null; the setter keeps the caller's collection itself, so any Collection type may
     * replace it and later changes to it show through the getter.
     */
    private Collection<PolicyViolationDTO> policyViolations = new ArrayList<PolicyViolationDTO>();

    public MendLibraryDto getLibrary() {
        return library;
    }

    public MendPolicyDto getPolicy() {
        return policy;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public Collection<PolicyViolationDTO> getPolicyViolations() {
        return policyViolations;
    }

    public void setLibrary(MendLibraryDto library) {
        this.library = library;
    }

    public void setPolicy(MendPolicyDto policy) {
        this.policy = policy;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public void setPolicyViolations(Collection<PolicyViolationDTO> policyViolations) {
        this.policyViolations = policyViolations;
    }
}
