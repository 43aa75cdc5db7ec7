/*
 * Builds one console table per project, listing libraries whose matched policy is a non-security
 * filter with a reject action. buildHumanTable walks the existing and new projects from the
 * compliance result and recurses through each project's resource tree, keeping at most one
 * violation per library display name. It then turns each project's collection into a HumanTable
 * keyed by project name. printTable and the getters read that map, so buildHumanTable must run
 * first; build failures are caught and returned as false.
 */
package org.lorlerix.reports.human;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.agent.api.model.RequestPolicyInfo;
import org.lorlerix.agent.api.model.ResourceInfo;
import org.lorlerix.reports.human.table.HumanTable;
import org.lorlerix.reports.modules.policies.LibraryPolicyCompliance;
import org.lorlerix.reports.modules.policies.PolicyActionType;
import org.lorlerix.reports.modules.policies.PolicyFilterType;
import org.lorlerix.utils.logger.LoggerFactory;

public class NonSecurityPolicyViolationLibraryTable implements HumanPoliciesTableReportInterface {

    /* --- Members --- */

    private final Logger logger = LoggerFactory.getLogger(NonSecurityPolicyViolationLibraryTable.class);
    /**
     * Stays null until buildHumanTable runs, and a new map is assigned at the start of every
     * build.
     */
    private Map<String, HumanTable> humanTableByProjectName;
    private CheckPolicyComplianceResult policyComplianceResult;

    /* --- Constructor --- */

    public NonSecurityPolicyViolationLibraryTable(CheckPolicyComplianceResult policyComplianceResult) {
        this.policyComplianceResult = policyComplianceResult;
    }

    /* --- Public methods --- */

    @Override
    public boolean buildHumanTable() {
        return buildNonSecurityPoliciesViolationsTable();
    }

    @Override
    public void printTable() {
        // Projects print in HashMap iteration order, not in the order they appear in the
        // compliance result.
        humanTableByProjectName.values().forEach(HumanTable::printTable);
    }

    @Override
    public Map<String, HumanTable> getHumanTables() {
        return humanTableByProjectName;
    }

    @Override
    public HumanTable getHumanTableById(String key) {
        // Returns null for an unknown key; keys are the project names taken from the compliance
        // result maps.
        return humanTableByProjectName.get(key);
    }

    /* --- Private methods --- */

    private boolean buildNonSecurityPoliciesViolationsTable() {
        boolean buildTableSucceeded = true;
        try {
            humanTableByProjectName = new HashMap<>();
            // build ws policies compliance, hierarchy structure
            Map<String, Collection<LibraryPolicyCompliance>> policiesComplianceByProjectName = buildNonSecurityPoliciesCompliance();

            // loop on all projects build table
            for (Map.Entry<String, Collection<LibraryPolicyCompliance>> projectEntry : policiesComplianceByProjectName.entrySet()) {
                String projectName = projectEntry.getKey();
                Collection<LibraryPolicyCompliance> projectPolicyCompliance = projectEntry.getValue();

                // choose headers and build table
                HumanTable cmdReadableTable = new HumanTable("Found " + projectPolicyCompliance.size() + " other policy violations in project '" + projectName + "'");
                cmdReadableTable.setHeaders("LIBRARY", "POLICY TYPE", "POLICY NAME");

                // build rows for project subTable
                for (LibraryPolicyCompliance policyCompliance : projectPolicyCompliance) {
                    cmdReadableTable.addRow(policyCompliance.getLibraryName(), policyCompliance.getPolicyType().getName(), policyCompliance.getPolicyName());
                }

                // add project cmd table
                humanTableByProjectName.put(projectName, cmdReadableTable);
            }
        } catch (Exception e) {
            // Any exception, such as a null project map, ends the whole build as false, and the
            // map may be left partly filled; the stack trace is only logged at debug level.
            buildTableSucceeded = false;
            logger.error("Failed to build non security policy violated libraries table");
            logger.debug("Failed to build non security policy violated libraries table, Exception: ",e);
        }
        return buildTableSucceeded;
    }

    private Map<String, Collection<LibraryPolicyCompliance>> buildNonSecurityPoliciesCompliance() {
        // get existing projects and new projects with policies
        Map<String, Collection<LibraryPolicyCompliance>> policiesComplianceByProjectName = new HashMap<>();
        Map<String, PolicyCheckResourceNode> existingProjects = policyComplianceResult.getExistingProjects();
        Map<String, PolicyCheckResourceNode> newProjects = policyComplianceResult.getNewProjects();

        // Existing projects are added before new ones, and both write into the same map by name,
        // so a new project sharing a name with an existing one replaces its entry.
        buildNonSecurityPoliciesCompliance(existingProjects, policiesComplianceByProjectName);
        buildNonSecurityPoliciesCompliance(newProjects, policiesComplianceByProjectName);

        return policiesComplianceByProjectName;
    }

    private void buildNonSecurityPoliciesCompliance(Map<String, PolicyCheckResourceNode> policyCheckResourceByProjectName, Map<String, Collection<LibraryPolicyCompliance>> policiesComplianceByProjectName) {
        // Each project gets its own library map, so de-duplication by library name happens only
        // within a project; the map's values view is what gets stored.
        for (Map.Entry<String, PolicyCheckResourceNode> projectEntry : policyCheckResourceByProjectName.entrySet()) {
            // container for project
            Map<String, LibraryPolicyCompliance> policyComplianceByLibraryName = new HashMap<>();

            // build project policy compliance
            buildNonSecurityPoliciesCompliance(policyComplianceByLibraryName, projectEntry.getValue());

            // add project data
            policiesComplianceByProjectName.put(projectEntry.getKey(), policyComplianceByLibraryName.values());
        }
    }

    /**
     * Depth-first preorder walk in which a node is checked before its children. A library enters
     * only when the node has both resource and policy info and no entry exists yet for its display
     * name. For example, a node under a security policy is skipped, but a later node for the same
     * library with a non-security reject policy can still add it.
     */
    private void buildNonSecurityPoliciesCompliance(Map<String, LibraryPolicyCompliance> policyComplianceByLibraryName, PolicyCheckResourceNode policyCheckResourceNode) {
        ResourceInfo resourceInfo = policyCheckResourceNode.getResource();
        RequestPolicyInfo policyInfo = policyCheckResourceNode.getPolicy();

        // add library policy compliance
        if (resourceInfo != null && policyInfo != null && !policyComplianceByLibraryName.containsKey(resourceInfo.getDisplayName())) {
            PolicyFilterType policyType = PolicyFilterType.getPolicyType(policyInfo.getFilterType());
            // A null type means the filter type string was not recognized, and the node is
            // skipped. The action must equal REJECT's string form exactly.
            if (policyType != null && !PolicyFilterType.isSecurityPolicy(policyType) && PolicyActionType.REJECT.toString().equals(policyInfo.getActionType())) {
                LibraryPolicyCompliance policyCompliance = new LibraryPolicyCompliance(resourceInfo.getDisplayName(), policyInfo.getDisplayName(), policyType);
                policyComplianceByLibraryName.put(resourceInfo.getDisplayName(), policyCompliance);
            }
        }

        // iterate over children
        Collection<PolicyCheckResourceNode> children = policyCheckResourceNode.getChildren();
        // Null or empty children end the recursion for this branch, so stack depth equals the
        // depth of the resource tree.
        if (CollectionUtils.isNotEmpty(children)) {
            children.forEach(child -> buildNonSecurityPoliciesCompliance(policyComplianceByLibraryName, child));
        }
    }

}
