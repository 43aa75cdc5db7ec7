/*
 * Holds one library's match against a policy: the library and policy names, the policy's filter
 * type, and two growable lists that callers fill through addPath and addVulnerability. Each path
 * is a list of strings. The getters return the field lists themselves, so changes made through
 * them show up in this object.
 */
package org.lorlerix.reports.modules.policies;

import java.util.LinkedList;
import java.util.List;

import org.lorlerix.reports.modules.vulnerabilities.LibraryVulnerability;

/**
 * Wrapper for a library policy match, with its dependency paths and vulnerabilities.
 */
public class LibraryPolicyCompliance {

    /* --- Members --- */

    private String libraryName;
    private String policyName;
    private PolicyFilterType policyType;
    private List<List<String>> paths;
    private List<LibraryVulnerability> vulnerabilities;

    /* --- Constructors --- */

    public LibraryPolicyCompliance() {
        paths = new LinkedList<>();
        vulnerabilities = new LinkedList<>();
    }

    public LibraryPolicyCompliance(String libraryName, String policyName, PolicyFilterType policyType) {
        // Chaining to the no-argument constructor creates both lists, so the add methods work
        // whichever constructor was used.
        this();
        this.libraryName = libraryName;
        this.policyName = policyName;
        this.policyType = policyType;
    }

    /* --- Public methods --- */

    public void addVulnerability(String id, String severity) {
        // Each call appends a new LibraryVulnerability built from the id and severity, and
        // duplicates are kept.
        this.vulnerabilities.add(new LibraryVulnerability(id, severity));
    }

    public void addPath(List<String> path) {
        this.paths.add(path);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getPolicyName() {
        return policyName;
    }

    public PolicyFilterType getPolicyType() {
        return policyType;
    }

    public List<List<String>> getPaths() {
        return paths;
    }

    public List<LibraryVulnerability> getVulnerabilities() {
        return vulnerabilities;
    }
}
