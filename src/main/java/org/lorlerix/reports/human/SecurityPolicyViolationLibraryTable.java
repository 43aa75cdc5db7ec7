/*
 * Builds one console table per project listing the libraries that break a security policy whose
 * action is REJECT. The policy-compliance result trees for existing and new projects are walked
 * depth-first to collect each violating library with its dependency paths and vulnerabilities. If
 * no top-fix map was supplied, vulnerability profiles are then fetched in batches to fill it.
 * Libraries and their vulnerabilities are ordered by severity and written as rows with library,
 * severity, id, wrapped top fix and path columns. buildHumanTable must run before printTable or
 * the getters return any tables.
 */
package org.lorlerix.reports.human;

import com.lorlerix.jsdk.api.WsApi;
import com.lorlerix.jsdk.api.model.request.GetVulnerabilityProfilesRequest;
import com.lorlerix.jsdk.api.model.response.GetVulnerabilityProfilesResponse;
import com.lorlerix.jsdk.api.utils.WsApiException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.agent.api.model.RequestPolicyInfo;
import org.lorlerix.agent.api.model.ResourceInfo;
import org.lorlerix.reports.human.table.HumanTable;
import org.lorlerix.reports.human.table.HumanTableRow;
import org.lorlerix.reports.human.table.HumanTableRowCol;
import org.lorlerix.reports.modules.policies.LibraryPolicyCompliance;
import org.lorlerix.reports.modules.policies.PolicyActionType;
import org.lorlerix.reports.modules.policies.PolicyFilterType;
import org.lorlerix.reports.modules.vulnerabilities.LibraryVulnerability;
import org.lorlerix.utils.logger.LoggerFactory;

public class SecurityPolicyViolationLibraryTable implements HumanPoliciesTableReportInterface {

    /* --- Static members --- */

    private static final String ARROW = "->";
    /**
     * Paths with more than this many components are collapsed to first->N levels->last; for
     * example [a,b,c,d,e] has size 5 and becomes "a->3 levels->e", since N is size minus 2.
     */
    private static final int MAX_PATH_COMPONENTS = 3;
    /**
     * At most this many distinct paths are listed in one library's PATH cell; any further paths
     * are summarised in a footer line.
     */
    private static final int MAX_PATH_COL_PRINTED_PATHS = 5;
    /**
     * Top-fix text is wrapped into lines of at most this many characters.
     */
    private static final int MAX_VUL_TOP_FIX_LENGTH = 100;
    /**
     * Largest number of vulnerability ids sent in one profiles request.
     */
    private static final int MAX_CVE_PER_REQUEST = 100;

    /* --- Members --- */

    private final Logger logger = LoggerFactory.getLogger(SecurityPolicyViolationLibraryTable.class);
    /**
     * Used only by getVulnerabilitiesProfiles, and only when topFixByVulnerabilityName is empty at
     * build time.
     */
    private WsApi wsApi;
    /**
     * Supplies the existing-project and new-project trees that are walked in
     * buildSecurityPoliciesViolationLibraries.
     */
    private CheckPolicyComplianceResult policyComplianceResult;
    /**
     * Keyed by vulnerability id. When it already holds entries, no profiles request is made;
     * otherwise it is filled from the API responses.
     */
    private Map<String, String> topFixByVulnerabilityName = new HashMap<>();
    /**
     * Filled by buildLibraryVulnerabilitiesTable with one table per project name. It is a HashMap,
     * so print order follows hash order, not name order.
     */
    private Map<String, HumanTable> humanTableByProjectName = new HashMap<>();

    /* --- Constructors --- */

    public SecurityPolicyViolationLibraryTable() {
    }

    /**
     * Use this when top fixes are already known; a non-empty map means no API call is made.
     */
    public SecurityPolicyViolationLibraryTable(CheckPolicyComplianceResult policyComplianceResult,
                                               Map<String, String> topFixByVulnerabilityName) {
        this.policyComplianceResult = policyComplianceResult;
        this.topFixByVulnerabilityName = topFixByVulnerabilityName;
    }

    /**
     * Use this when top fixes must be fetched through wsApi during the build.
     */
    public SecurityPolicyViolationLibraryTable(WsApi wsApi, CheckPolicyComplianceResult policyComplianceResult) {
        this.wsApi = wsApi;
        this.policyComplianceResult = policyComplianceResult;
    }

    /* --- Public methods --- */

    @Override
    public boolean buildHumanTable() {
        return buildLibraryVulnerabilitiesTable();
    }

    @Override
    public void printTable() {
        // Prints nothing until buildHumanTable has succeeded for at least one project.
        humanTableByProjectName.values().forEach(HumanTable::printTable);
    }

    @Override
    public Map<String, HumanTable> getHumanTables() {
        // Returns the live internal map rather than a snapshot.
        return humanTableByProjectName;
    }

    @Override
    public HumanTable getHumanTableById(String key) {
        return humanTableByProjectName.get(key);
    }

    /* --- Private methods --- */

    private boolean buildLibraryVulnerabilitiesTable() {
        boolean buildTableSucceeded;
        try {
            // Order matters: libraries must be collected first so that their vulnerability ids can
            // be sent to the profiles API before rows are rendered.
            Map<String, Collection<LibraryPolicyCompliance>> policiesComplianceByProjectName = buildSecurityPoliciesViolationLibraries();

            // If fetching profiles fails, no table is built for any project.
            buildTableSucceeded = getVulnerabilitiesProfiles(policiesComplianceByProjectName);
            if (buildTableSucceeded) {
                for (Map.Entry<String, Collection<LibraryPolicyCompliance>> projectEntry : policiesComplianceByProjectName.entrySet()) {
                    // get project details
                    String projectName = projectEntry.getKey();
                    Collection<LibraryPolicyCompliance> policyComplianceLibraries = projectEntry.getValue();
                    Collection<LibraryPolicyCompliance> sortedPolicyComplianceLibraries = sortLibraryByVulnerabilitySeverity(policyComplianceLibraries);

                    // create table for project
                    HumanTable cmdReadableTable = new HumanTable("Found " + policyComplianceLibraries.size() + " libraries violating security policies in project '" + projectName + "'");
                    // Columns are appended to each row in this header order: library name, then
                    // the three vulnerability columns, then paths.
                    cmdReadableTable.setHeaders("LIBRARY", "SEVERITY", "ID", "TOP FIX", "PATH");
                    // add table rows
                    for (LibraryPolicyCompliance policyCompliance : sortedPolicyComplianceLibraries) {
                        HumanTableRow row = new HumanTableRow();
                        row.addRowCol(policyCompliance.getLibraryName());
                        addVulnerabilitiesRowCols(policyCompliance, row);

                        // The PATH column holds a single cell whose lines are the formatted paths.
                        List<List<String>> paths = new LinkedList<>();
                        paths.add(buildLibraryPaths(policyCompliance));
                        row.addRowCol(paths);
                        cmdReadableTable.addRow(row);
                    }
                    humanTableByProjectName.put(projectName, cmdReadableTable);
                }
            }
        } catch (Exception e) {
            // Any exception, whether from the tree walk, the API step or rendering, turns into a
            // false result; the stack trace is logged only at debug level.
            buildTableSucceeded = false;
            logger.error("Failed to build security policy violated libraries table");
            logger.debug("Failed to build security policy violated libraries table, Exception: ", e);
        }
        return buildTableSucceeded;
    }

    /**
     * Builds the SEVERITY, ID and TOP FIX columns with one cell per vulnerability in each.
     * Severity and id cells are padded with blank lines to the height of the matching top-fix cell
     * so the three columns stay aligned. For example, a top fix that wraps into 3 lines gives a
     * severity cell of ["HIGH", "", ""].
     */
    void addVulnerabilitiesRowCols(LibraryPolicyCompliance policyCompliance, HumanTableRow row) {
        HumanTableRowCol vulSeveritiesRowCol = new HumanTableRowCol();
        HumanTableRowCol vulIdRowCol = new HumanTableRowCol();
        HumanTableRowCol vulTopFixRowCol = new HumanTableRowCol();

        Collection<LibraryVulnerability> sortedLibraryVulnerabilities = sortLibraryVulnerabilitiesBySeverity(policyCompliance.getVulnerabilities());
        for (LibraryVulnerability libraryVulnerability : sortedLibraryVulnerabilities) {
            // calculate how much lines the top fix cell require
            List<String> topFixLines = getVulnerabilityTopFixLines(libraryVulnerability);
            int topFixRowColLines = topFixLines.size();
            // Creates one blank padding line for each top-fix line beyond the first.
            List<String> emptyLines = Collections.nCopies(topFixRowColLines - 1, "");

            List<String> severityLines = new LinkedList<>();
            severityLines.add(libraryVulnerability.getSeverity());
            severityLines.addAll(emptyLines);
            vulSeveritiesRowCol.addTableRowColCell(severityLines);

            List<String> idLines = new LinkedList<>();
            idLines.add(libraryVulnerability.getId());
            idLines.addAll(emptyLines);
            vulIdRowCol.addTableRowColCell(idLines);

            vulTopFixRowCol.addTableRowColCell(getVulnerabilityTopFixLines(libraryVulnerability));

        }
        // These three must be added in this order to match the SEVERITY, ID and TOP FIX headers.
        row.addRowCol(vulSeveritiesRowCol);
        row.addRowCol(vulIdRowCol);
        row.addRowCol(vulTopFixRowCol);
    }

    /**
     * Returns a collection of lines for the top fix table row
     * Each line is no more than MAX_VUL_TOP_FIX_LENGTH chars
     */
    private List<String> getVulnerabilityTopFixLines(LibraryVulnerability vulnerability) {
        // Looked up by vulnerability id, which is the key getVulnerabilitiesProfiles and the
        // constructor map use.
        String topFix = topFixByVulnerabilityName.get(vulnerability.getId());
        if (StringUtils.isBlank(topFix)) {
            // A missing or blank top fix still yields one line, so every vulnerability occupies at
            // least one line in each of its three columns.
            return Collections.singletonList("N/A");
        }

        List<String> topFixCellLines = new LinkedList<>();

        // lines can't contain unnecessary spaces
        String topFixNormalized = topFix.replaceAll("[\\t\\n\\r\\s]+", " ")
                .replaceAll("http://", " http://")
                .replaceAll("https://", " https://")
                .trim();

        // parse line by line
        while (topFixNormalized.length() > MAX_VUL_TOP_FIX_LENGTH) {
            // get first part of topFix
            String topFixLineMaxLength = topFixNormalized.substring(0, MAX_VUL_TOP_FIX_LENGTH);
            // Get indices
            int spaceLastIndex = topFixLineMaxLength.lastIndexOf(" ") + 1;
            int commaLastIndex = topFixLineMaxLength.lastIndexOf(",") + 1;
            int semiColonLastIndex = topFixLineMaxLength.lastIndexOf(';') + 1;
            // Cut line in last index
            int lastWordIndex = NumberUtils.max(spaceLastIndex, commaLastIndex, semiColonLastIndex);
            // Zero means none of the three delimiters occurs in the window, so the text is
            // hard-cut at exactly 100 characters; 250 characters with no delimiters give lines of
            // 100, 100 and 50.
            if (lastWordIndex == 0) {
                lastWordIndex = MAX_VUL_TOP_FIX_LENGTH;
            }
            String topFixLine = topFixNormalized.substring(0, lastWordIndex);

            topFixCellLines.add(topFixLine);
            // remove first part from topFix change to rest of it
            topFixNormalized = topFixNormalized.substring(lastWordIndex);
        }
        // add last line
        if (topFixNormalized.length() > 0) {
            topFixCellLines.add(topFixNormalized);
        }

        return topFixCellLines;
    }

    /**
     * A TreeSet removes duplicate formatted paths and sorts them alphabetically, so the printed
     * paths are the alphabetically first distinct ones. The footer compares against the raw path
     * count, so 7 raw paths that collapse to 4 distinct strings print 4 lines plus "(showing 4 out
     * of 7 paths)".
     */
    private List<String> buildLibraryPaths(LibraryPolicyCompliance libraryPolicyCompliance) {
        List<String> libraryTablePaths = new LinkedList<>();
        List<List<String>> libraryPolicyCompliancePaths = libraryPolicyCompliance.getPaths();
        int allPathsCount = libraryPolicyCompliancePaths.size();

        Set<String> pathsSet = new TreeSet<>();
        for (List<String> pathComponents : libraryPolicyCompliancePaths) {
            int pathSize = pathComponents.size();
            //handling pathComponents over MAX_PATH_COMPONENTS
            if (pathSize > MAX_PATH_COMPONENTS) {
                // Different long paths with the same first and last component and the same length
                // format identically here, and the set then merges them.
                String path = pathComponents.get(0) +
                        ARROW +
                        (pathSize - 2) + " levels" +
                        ARROW +
                        pathComponents.get(pathSize - 1);
                pathsSet.add(path);
            }
            //handling regular pathComponents
            else {
                pathsSet.add(String.join(ARROW, pathComponents));
            }
        }

        int pathsSetSize = pathsSet.size();
        int numOfPathLinesToPrint = Math.min(pathsSetSize, MAX_PATH_COL_PRINTED_PATHS);
        Iterator<String> pathsIterator = pathsSet.iterator();

        for (int i = 0; i < numOfPathLinesToPrint; i++) {
            libraryTablePaths.add(pathsIterator.next());
        }

        // The footer appears whenever fewer lines are shown than raw paths exist, whether the
        // cause is the cap or deduplication.
        if (numOfPathLinesToPrint < allPathsCount) {
            String lastLine = "(showing " + numOfPathLinesToPrint + " out of " + allPathsCount + " paths)";
            libraryTablePaths.add(lastLine);
        }
        return libraryTablePaths;
    }

    /**
     * Merges existing and new projects into one map keyed by project name.
     */
    private Map<String, Collection<LibraryPolicyCompliance>> buildSecurityPoliciesViolationLibraries() {
        Map<String, Collection<LibraryPolicyCompliance>> policiesComplianceByProjectName = new HashMap<>();

        Map<String, PolicyCheckResourceNode> existingProjects = policyComplianceResult.getExistingProjects();
        Map<String, PolicyCheckResourceNode> newProjects = policyComplianceResult.getNewProjects();

        buildSecurityPoliciesViolationLibraries(existingProjects, policiesComplianceByProjectName);
        // New projects are processed second, so a project name found in both results keeps only
        // its new-project libraries.
        buildSecurityPoliciesViolationLibraries(newProjects, policiesComplianceByProjectName);
        return policiesComplianceByProjectName;
    }


    /**
     * Each project gets its own library map and an empty path stack. The stored value is the map's
     * values() view.
     */
    private void buildSecurityPoliciesViolationLibraries(Map<String, PolicyCheckResourceNode> policyCheckResourceByProjectName,
                                                         Map<String, Collection<LibraryPolicyCompliance>> LibraryByProjectName) {
        for (Map.Entry<String, PolicyCheckResourceNode> projectEntry : policyCheckResourceByProjectName.entrySet()) {
            Map<String, LibraryPolicyCompliance> policyComplianceByLibraryName = new HashMap<>();
            buildSecurityPoliciesViolationLibraries(policyComplianceByLibraryName, projectEntry.getValue(), new Stack<>());
            LibraryByProjectName.put(projectEntry.getKey(), policyComplianceByLibraryName.values());
        }
    }

    /**
     * Walks the tree depth-first. The stack holds display names from the root down to the current
     * node, and a copy of it, root first, is recorded as the path each time a library is matched.
     * A library is created only the first time its name appears under a security-type policy with
     * REJECT action. Later nodes with the same name that carry any policy only add another path.
     */
    private void buildSecurityPoliciesViolationLibraries(Map<String, LibraryPolicyCompliance> policyComplianceByLibraryName,
                                                         PolicyCheckResourceNode policyCheckResourceNode, Stack<String> paths) {
        ResourceInfo resourceInfo = policyCheckResourceNode.getResource();
        RequestPolicyInfo policyInfo = policyCheckResourceNode.getPolicy();

        if (resourceInfo != null) {
            // Every push here is matched by the pop at the end of this method after the children
            // are visited, so the stack always mirrors the current depth.
            paths.push(resourceInfo.getDisplayName());

            if (policyInfo != null) {
                // existing libraries
                if (policyComplianceByLibraryName.containsKey(resourceInfo.getDisplayName())) {
                    LibraryPolicyCompliance library = policyComplianceByLibraryName.get(resourceInfo.getDisplayName());
                    library.addPath(new LinkedList<>(paths));
                }
                // new library
                else {
                    // policy type
                    PolicyFilterType policyType = PolicyFilterType.getPolicyType(policyInfo.getFilterType());
                    if (policyType != null
                            && PolicyFilterType.isSecurityPolicy(policyType)
                            && PolicyActionType.REJECT.toString().equals(policyInfo.getActionType())) {
                        // create library object
                        LibraryPolicyCompliance policyCompliance = new LibraryPolicyCompliance(resourceInfo.getDisplayName(), policyInfo.getDisplayName(), policyType);
                        // Vulnerabilities are taken only from the first matching node; later
                        // occurrences of the same library add paths but no vulnerabilities.
                        resourceInfo.getVulnerabilities().forEach(vulnerabilityInfo -> policyCompliance.addVulnerability(vulnerabilityInfo.getName(), vulnerabilityInfo.getSeverity()));

                        //add path
                        policyCompliance.addPath(new LinkedList<>(paths));

                        policyComplianceByLibraryName.put(resourceInfo.getDisplayName(), policyCompliance);
                    }
                }
            }
        }

        // Children are visited even when this node has no resource; such a node adds nothing to
        // the path.
        Collection<PolicyCheckResourceNode> children = policyCheckResourceNode.getChildren();

        if (CollectionUtils.isNotEmpty(children)) {
            children.forEach(child -> buildSecurityPoliciesViolationLibraries(policyComplianceByLibraryName, child, paths));
        }

        if (resourceInfo != null) {
            paths.pop();
        }
    }


    /**
     * Collects the distinct vulnerability ids of all projects and requests their profiles in
     * batches of up to 100; 250 ids mean three calls of 100, 100 and 50. A WsApiException is
     * logged at debug level and only skips that batch, so its ids later show N/A. A response
     * carrying an error code makes the method return false at once, keeping top fixes from earlier
     * batches. If the map already has entries, nothing is fetched and the result is true.
     */
    private boolean getVulnerabilitiesProfiles(Map<String, Collection<LibraryPolicyCompliance>> libraryPolicyComplianceByProjectName) {
        boolean wsApiCallSucceeded = true;
        if (MapUtils.isEmpty(topFixByVulnerabilityName)) {
            GetVulnerabilityProfilesRequest getVulnerabilityProfilesRequest;
            GetVulnerabilityProfilesResponse getVulnerabilityProfilesResponse;
            Collection<String> cves = new HashSet<>();

            // get all cves for all project policy compliance
            for (Map.Entry<String, Collection<LibraryPolicyCompliance>> projectEntry : libraryPolicyComplianceByProjectName.entrySet()) {
                Collection<LibraryPolicyCompliance> projectPolicyCompliance = projectEntry.getValue();
                for (LibraryPolicyCompliance policyCompliance : projectPolicyCompliance) {
                    cves.addAll(policyCompliance.getVulnerabilities().stream().map(LibraryVulnerability::getId).collect(Collectors.toSet()));
                }
            }

            Collection<String> libraryCve = new LinkedList<>();
            for (Iterator<String> cvesIterator = cves.iterator(); cvesIterator.hasNext(); ) {
                String cve = cvesIterator.next();
                libraryCve.add(cve);
                // A batch is sent when it reaches 100 ids or when the last id has been added, so a
                // final partial batch is still requested.
                if (libraryCve.size() == MAX_CVE_PER_REQUEST || !cvesIterator.hasNext()) {
                    getVulnerabilityProfilesRequest = new GetVulnerabilityProfilesRequest(libraryCve);
                    // get response and link between cve to top fix
                    getVulnerabilityProfilesResponse = null;
                    try {
                        getVulnerabilityProfilesResponse = wsApi.call(getVulnerabilityProfilesRequest);
                    } catch (WsApiException e) {
                        logger.debug("exception calling getVulnerabilitiesProfiles API:", e);
                    }

                    if (getVulnerabilityProfilesResponse != null) {
                        if (getVulnerabilityProfilesResponse.getErrorCode() != null) {
                            wsApiCallSucceeded = false;
                            logger.error("Failed to get vulnerabilities profiles from LorleRix, Error code: {}", getVulnerabilityProfilesResponse.getErrorCode());
                            return wsApiCallSucceeded;
                        }

                        if (getVulnerabilityProfilesResponse.getVulnerabilityProfiles() != null) {
                            topFixByVulnerabilityName.putAll(getVulnerabilitiesTopFixMap(getVulnerabilityProfilesResponse));
                        }
                    }
                    // Emptied only after the response is processed, ready for the next batch.
                    libraryCve.clear();
                }
            }
        }
        return wsApiCallSucceeded;
    }

    /**
     * Stable bucket sort by severity label: CRITICAL, then HIGH, then MEDIUM, then everything
     * else, including unknown or null severities. Order within a bucket is kept.
     */
    private Collection<LibraryVulnerability> sortLibraryVulnerabilitiesBySeverity(Collection<LibraryVulnerability> vulnerabilities) {
        Collection<LibraryVulnerability> sortedLibraryVuls = new LinkedList<>();

        Collection<LibraryVulnerability> criticalLibraryVuls = new LinkedList<>();
        Collection<LibraryVulnerability> highLibraryVuls = new LinkedList<>();
        Collection<LibraryVulnerability> mediumLibraryVuls = new LinkedList<>();
        Collection<LibraryVulnerability> lowLibraryVuls = new LinkedList<>();

        vulnerabilities.forEach(vulnerability -> {
            if ("CRITICAL".equals(vulnerability.getSeverity())) {
                criticalLibraryVuls.add(vulnerability);
            } else if ("HIGH".equals(vulnerability.getSeverity())) {
                highLibraryVuls.add(vulnerability);
            } else if ("MEDIUM".equals(vulnerability.getSeverity())) {
                mediumLibraryVuls.add(vulnerability);
            } else {
                lowLibraryVuls.add(vulnerability);
            }
        });

        sortedLibraryVuls.addAll(criticalLibraryVuls);
        sortedLibraryVuls.addAll(highLibraryVuls);
        sortedLibraryVuls.addAll(mediumLibraryVuls);
        sortedLibraryVuls.addAll(lowLibraryVuls);

        return sortedLibraryVuls;
    }

    /**
     * Ranks each library by the worst severity among its vulnerabilities. A library whose
     * vulnerability list is null, or contains none of the four labels, is left out of the result
     * and so gets no table row.
     */
    private Collection<LibraryPolicyCompliance> sortLibraryByVulnerabilitySeverity(Collection<LibraryPolicyCompliance> projectPolicyCompliance) {
        Collection<LibraryPolicyCompliance> sortedLibraryVuls = new LinkedList<>();

        Collection<LibraryPolicyCompliance> criticalLibraryVuls = new LinkedList<>();
        Collection<LibraryPolicyCompliance> highLibraryVuls = new LinkedList<>();
        Collection<LibraryPolicyCompliance> mediumLibraryVuls = new LinkedList<>();
        Collection<LibraryPolicyCompliance> lowLibraryVuls = new LinkedList<>();

        for (LibraryPolicyCompliance library : projectPolicyCompliance) {
            // get vulnerabilities severities
            List<LibraryVulnerability> vulnerabilities = library.getVulnerabilities();
            if (vulnerabilities != null) {
                Set<String> severities = vulnerabilities.stream().map(LibraryVulnerability::getSeverity).collect(Collectors.toSet());

                boolean isCritical = severities.contains("CRITICAL");
                boolean isHigh = severities.contains("HIGH");
                boolean isMedium = severities.contains("MEDIUM");
                boolean isLow = severities.contains("LOW");

                if (isCritical) {
                    criticalLibraryVuls.add(library);
                } else if (isHigh) {
                    highLibraryVuls.add(library);
                } else if (isMedium) {
                    mediumLibraryVuls.add(library);
                } else if (isLow) {
                    lowLibraryVuls.add(library);
                }
            }
        }

        sortedLibraryVuls.addAll(criticalLibraryVuls);
        sortedLibraryVuls.addAll(highLibraryVuls);
        sortedLibraryVuls.addAll(mediumLibraryVuls);
        sortedLibraryVuls.addAll(lowLibraryVuls);

        return sortedLibraryVuls;
    }

    /**
     * Keeps only profiles whose top fix is non-null, mapping profile name to fix resolution text;
     * getVulnerabilityTopFixLines later shows blank text as N/A.
     */
    private static Map<String, String> getVulnerabilitiesTopFixMap(GetVulnerabilityProfilesResponse getVulnerabilityProfilesResponse) {
        Map<String, String> topFixByVulnerabilityName = new HashMap<>();
        getVulnerabilityProfilesResponse.getVulnerabilityProfiles().forEach(vulProfile -> {
            if (vulProfile.getTopFix() != null) {
                // If two profiles share a name, the later one overwrites the earlier.
                topFixByVulnerabilityName.put(vulProfile.getName(), vulProfile.getFixResolutionText());
            }
        });
        return topFixByVulnerabilityName;
    }

}
