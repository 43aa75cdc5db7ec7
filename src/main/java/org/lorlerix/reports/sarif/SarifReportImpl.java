/*
 * Builds a SARIF 2.1.0 report of vulnerable dependencies from a policy check result and decides
 * whether any severity threshold was reached. generateSarifReport runs three steps in order.
 * prepareData gathers vulnerable resources from the policy-check trees, indexes dependencies and
 * fetches vulnerability profiles from the server in batches. createSarifFile turns these into
 * rules and results, counting each result by severity, and writes the JSON. validateThreshold then
 * compares those counts with the optional thresholds; because the steps share state through
 * fields, the check sees counts only after the file is built.
 */
package org.lorlerix.reports.sarif;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lorlerix.jsdk.api.WsApi;
import com.lorlerix.jsdk.api.model.request.GetVulnerabilityProfilesRequest;
import com.lorlerix.jsdk.api.model.response.GetVulnerabilityProfilesResponse;
import com.lorlerix.jsdk.api.model.response.vulnerability.profile.VulnerabilityProfileDto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.PolicyCheckResourceNode;
import org.lorlerix.modules.ProjectsDetails;
import org.lorlerix.reports.sarif.model.VulnerableResource;
import org.lorlerix.reports.sarif.model.sarif.SarifDriver;
import org.lorlerix.reports.sarif.model.sarif.SarifFile;
import org.lorlerix.reports.sarif.model.sarif.SarifFix;
import org.lorlerix.reports.sarif.model.sarif.SarifLocation;
import org.lorlerix.reports.sarif.model.sarif.SarifResult;
import org.lorlerix.reports.sarif.model.sarif.SarifRule;
import org.lorlerix.reports.sarif.model.sarif.SarifRun;
import org.lorlerix.reports.sarif.model.sarif.SarifText;
import org.lorlerix.reports.sarif.model.sarif.SarifTool;
import org.lorlerix.reports.sarif.model.sarif.SarifVulnerabilityScore;
import org.lorlerix.utils.logger.LoggerFactory;

public class SarifReportImpl implements SarifReport {

    private static final Logger logger = LoggerFactory.getLogger(SarifReportImpl.class);

    /**
     * Counts results per severity key. It starts with CRITICAL, HIGH, MEDIUM and LOW at zero, and
     * only buildSarifObject increments it; it is never reset. Any other severity string gets its
     * own key when it first appears.
     */
    private Map<String, Integer> vulnerabilityCountBySeverity;

    private String wssUrl;
    private String apiToken;
    private String userKey;
    private String outputFolderPath;
    private ProjectsDetails projectsDetails;
    private CheckPolicyComplianceResult checkPoliciesResult;
    /**
     * dependencyCount, dependencyInfoMap and vulnerableResources stay unset until prepareData
     * runs. vulnerabilityData starts as an empty map in both constructors.
     */
    private int dependencyCount;
    private Map<String, DependencyInfo> dependencyInfoMap;
    private List<VulnerableResource> vulnerableResources;
    private Map<String, VulnerabilityProfileDto> vulnerabilityData;

    /**
     * A null threshold means there is no limit for that severity, and validateThreshold skips it.
     */
    private Integer thresholdCritical;
    private Integer thresholdHigh;
    private Integer thresholdMedium;
    private Integer thresholdLow;

    /**
     * This constructor leaves every threshold null, so validateThreshold returns true for objects
     * built this way.
     */
    public SarifReportImpl(String wssUrl,
                           String apiToken,
                           String userKey,
                           String outputFolderPath,
                           ProjectsDetails projectsDetails,
                           CheckPolicyComplianceResult checkPoliciesResult) {
        this.wssUrl = wssUrl;
        this.apiToken = apiToken;
        this.userKey = userKey;
        this.outputFolderPath = outputFolderPath;
        this.projectsDetails = projectsDetails;
        this.checkPoliciesResult = checkPoliciesResult;
        this.vulnerabilityCountBySeverity = new HashMap<>();
        this.vulnerabilityCountBySeverity.put(CRITICAL_SEVERITY, 0);
        this.vulnerabilityCountBySeverity.put(HIGH_SEVERITY, 0);
        this.vulnerabilityCountBySeverity.put(MEDIUM_SEVERITY, 0);
        this.vulnerabilityCountBySeverity.put(LOW_SEVERITY, 0);
        this.vulnerabilityData = new HashMap<>();
    }

    public SarifReportImpl(String wssUrl,
                           String apiToken,
                           String userKey,
                           String outputFolderPath,
                           ProjectsDetails projectsDetails,
                           CheckPolicyComplianceResult checkPoliciesResult,
                           String thresholdCritical,
                           String thresholdHigh,
                           String thresholdMedium,
                           String thresholdLow) {
        this.wssUrl = wssUrl;
        this.apiToken = apiToken;
        this.userKey = userKey;
        this.outputFolderPath = outputFolderPath;
        this.projectsDetails = projectsDetails;
        this.checkPoliciesResult = checkPoliciesResult;
        this.vulnerabilityCountBySeverity = new HashMap<>();
        this.vulnerabilityData = new HashMap<>();
        this.vulnerabilityCountBySeverity.put(CRITICAL_SEVERITY, 0);
        this.vulnerabilityCountBySeverity.put(HIGH_SEVERITY, 0);
        this.vulnerabilityCountBySeverity.put(MEDIUM_SEVERITY, 0);
        this.vulnerabilityCountBySeverity.put(LOW_SEVERITY, 0);
        // Each threshold string goes through Integer.parseInt, so a non-numeric value such as
        // "ten" throws NumberFormatException here. Null keeps the threshold unset.
        this.thresholdCritical = thresholdCritical == null ? null : Integer.parseInt(thresholdCritical);
        this.thresholdHigh = thresholdHigh == null ? null : Integer.parseInt(thresholdHigh);
        this.thresholdMedium = thresholdMedium == null ? null : Integer.parseInt(thresholdMedium);
        this.thresholdLow = thresholdLow == null ? null : Integer.parseInt(thresholdLow);
    }

    @Override
    public boolean generateSarifReport() throws Exception {
        // The order matters: createSarifFile reads what prepareData stores, and validateThreshold
        // reads the severity counts that createSarifFile accumulates while building results.
        prepareData();
        createSarifFile();
        return validateThreshold();

    }

    /**
     * Returns false when any set threshold is reached or passed. For example, thresholdHigh 3 with
     * 3 HIGH results fails, while 2 HIGH results pass. With no threshold set it returns true
     * without logging anything.
     */
    public boolean validateThreshold(){
        if (this.thresholdCritical != null ||
                this.thresholdHigh != null ||
                this.thresholdMedium != null ||
                this.thresholdLow != null){
            logger.info("SCA Threshold Critical: {}", this.thresholdCritical != null ? this.thresholdCritical : "N/A");
            logger.info("SCA Threshold High: {}", this.thresholdHigh != null ? this.thresholdHigh : "N/A");
            logger.info("SCA Threshold Medium: {}", this.thresholdMedium != null ? this.thresholdMedium : "N/A");
            logger.info("SCA Threshold Low: {}", this.thresholdLow != null ? this.thresholdLow : "N/A");
            // Unboxing these counts cannot meet a missing key, because both constructors put all
            // four keys.
            int criticalSevVul = this.vulnerabilityCountBySeverity.get(CRITICAL_SEVERITY);
            int highSevVul = this.vulnerabilityCountBySeverity.get(HIGH_SEVERITY);
            int mediumSevVul = this.vulnerabilityCountBySeverity.get(MEDIUM_SEVERITY);
            int lowSevVul = this.vulnerabilityCountBySeverity.get(LOW_SEVERITY);

            logger.info("CRITICAL severity vulnerabilities: " + criticalSevVul);
            logger.info("HIGH severity vulnerabilities: " + highSevVul);
            logger.info("MEDIUM severity vulnerabilities: " + mediumSevVul);
            logger.info("LOW severity vulnerabilities: " + lowSevVul);
            if ((thresholdCritical != null && criticalSevVul >= thresholdCritical) ||
                    (thresholdHigh != null && highSevVul >= thresholdHigh) ||
                    (thresholdMedium != null && mediumSevVul >= thresholdMedium) ||
                    (thresholdLow != null && lowSevVul >= thresholdLow)) {
                logger.warn("Vulnerabilities threshold reached!");
                return false;
            }
        }
        return true;
    }

    public Map<String, Integer> getVulnerabilityCountBySeverity() { return vulnerabilityCountBySeverity; }

    private void prepareData() throws Exception {
        // Sums the new resources across all projects. This total is reported as artifactsScanned
        // in the driver properties.
        dependencyCount = checkPoliciesResult.getProjectNewResources().values().stream().mapToInt(Collection::size).sum();
        logger.info("Dependency count: " + dependencyCount);

        // The findings of existing projects, then those of new projects.
        vulnerableResources = getVulnerableResources(checkPoliciesResult.getExistingProjects().values(), new LinkedList<>());
        vulnerableResources.addAll(getVulnerableResources(checkPoliciesResult.getNewProjects().values(), new LinkedList<>()));
        logger.info("Vulnerable resources: " + vulnerableResources.size());
        // Flattens every project's dependency tree into one lookup map, used later to find each
        // result's source language.
        dependencyInfoMap = getDependencyInfo(projectsDetails);
        Set<String> vulnerabilityNames = vulnerableResources.stream()
                .map(VulnerableResource::getVulnerabilityNames)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        // vulnerability profiles are requested in batches of at most 100 names
        if(vulnerabilityNames.size() < 100){
            // Fewer than 100 names fit in one request, and its map replaces the empty initial one.
            vulnerabilityData = getVulnerabilityData(wssUrl, apiToken, userKey, vulnerabilityNames);
        }else{
            // For example, 250 names give batches starting at 0, 100 and 200, holding 100, 100 and
            // 50 names. Exactly 100 names take this loop and go in a single batch.
            for (int i = 0; i < vulnerabilityNames.size(); i += 100) {
                Set<String> vulnerabilityNamesSubset = vulnerabilityNames.stream().skip(i).limit(100).collect(Collectors.toSet());
                // A failed batch throws, so no vulnerabilities are silently left out of the counts.
                vulnerabilityData.putAll(getVulnerabilityData(wssUrl, apiToken, userKey, vulnerabilityNamesSubset));
            }
        }

        logger.info("Total vulnerabilities: " + vulnerabilityData.size());
    }

    /**
     * Walks the policy-check tree depth first, wrapping each node's resource in a
     * VulnerableResource together with the current chain of ancestors. Only resources with
     * vulnerability names are returned, yet a resource with none still joins the chain passed to
     * its children. Nodes without a resource add nothing to the chain.
     */
    private List<VulnerableResource> getVulnerableResources(Collection<PolicyCheckResourceNode> policyCheckResourceNodes, List<VulnerableResource> parentTree) {
        List<VulnerableResource> vulnerableResources = new LinkedList<>();
        for (PolicyCheckResourceNode policyCheckResourceNode : policyCheckResourceNodes) {
            VulnerableResource vulnerableResource = null;
            if (policyCheckResourceNode.getResource() != null) {
                vulnerableResource = new VulnerableResource(policyCheckResourceNode.getResource(), parentTree);
                if (!vulnerableResource.getVulnerabilityNames().isEmpty()) {
                    vulnerableResources.add(vulnerableResource);
                }
            }

            if (policyCheckResourceNode.getChildren() != null && !policyCheckResourceNode.getChildren().isEmpty()) {
                // Copying the chain for each node keeps one subtree's ancestors from leaking into
                // a sibling subtree.
                List<VulnerableResource> updatedParentTree = new LinkedList<>(parentTree);
                if (vulnerableResource != null) {
                    updatedParentTree.add(vulnerableResource);
                }
                vulnerableResources.addAll(getVulnerableResources(policyCheckResourceNode.getChildren(), updatedParentTree));
            }
        }

        return vulnerableResources;
    }

    private Map<String, DependencyInfo> getDependencyInfo(ProjectsDetails projectsDetails) {
        Map<String, DependencyInfo> dependencyInfoMap = new HashMap<>();
        // A null project list yields an empty map.
        if (projectsDetails.getProjects() != null) {
            for (AgentProjectInfo agentProjectInfo : projectsDetails.getProjects()) {
                dependencyInfoMap.putAll(getDependencyInfo(agentProjectInfo.getDependencies()));
            }
        }
        return dependencyInfoMap;
    }

    /**
     * Recursively flattens a dependency tree, keying each entry by filename, or else by
     * artifactId. Entries with neither are skipped, but their children are still indexed. On a
     * duplicate key the entry indexed later wins: a child with the same filename as its parent
     * replaces the parent.
     */
    private Map<String, DependencyInfo> getDependencyInfo(Collection<DependencyInfo> dependencyInfos) {
        Map<String, DependencyInfo> dependencyInfoMap = new HashMap<>();
        for (DependencyInfo dependencyInfo : dependencyInfos) {
            if (dependencyInfo.getFilename() != null) {
                dependencyInfoMap.put(dependencyInfo.getFilename(), dependencyInfo);
            } else if (dependencyInfo.getArtifactId() != null) {
                dependencyInfoMap.put(dependencyInfo.getArtifactId(), dependencyInfo);
            }

            if (dependencyInfo.getChildren() != null && !dependencyInfo.getChildren().isEmpty()) {
                dependencyInfoMap.putAll(getDependencyInfo(dependencyInfo.getChildren()));
            }
        }
        return dependencyInfoMap;
    }

    private Map<String, VulnerabilityProfileDto> getVulnerabilityData(String wssUrl, String apiToken,
                                                                      String userKey, Set<String> vulnerabilityNames) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");


        // A new client is built for each batch, using the given server URL, org token and user
        // key.
        WsApi wsApi = WsApi.Builder.create()
                .setBaseUrl(wssUrl)
                .setHeaders(headers)
                .setOrgToken(apiToken)
                .setUserKey(userKey)
                .build();

        GetVulnerabilityProfilesRequest getVulnerabilityProfilesRequest = new GetVulnerabilityProfilesRequest(vulnerabilityNames);

        try {
            // Any call failure is logged and thrown, so counts are never built from missing data.
            GetVulnerabilityProfilesResponse response = (GetVulnerabilityProfilesResponse) wsApi.call(getVulnerabilityProfilesRequest);
            if(response == null) {
                logger.error("Failed to get vulnerability data - API returned null");
                throw new IllegalStateException("Failed to get vulnerability data - API returned null");
            }
            // Profiles are keyed by name, and when two share a name the first is kept instead of
            // throwing.
            return response.getVulnerabilityProfiles().stream()
                    .collect(Collectors.toMap(VulnerabilityProfileDto::getName, c -> c, (first, second) -> first));
        } catch (IllegalStateException ex) {
            throw ex;
        } catch (Exception ex) {
            logger.error("Failed to get vulnerability data!", ex);
            throw new IllegalStateException("Failed to get vulnerability data", ex);
        }
    }

    /**
     * Assembles one run whose driver holds a rule per fetched profile and whose results hold one
     * entry per vulnerability name on each vulnerable resource. This is the only place the
     * severity counts grow.
     */
    private SarifFile buildSarifObject(int dependencyCount,
                                       List<VulnerableResource> vulnerableResources,
                                       Map<String, DependencyInfo> dependencyInfoMap,
                                       Map<String, VulnerabilityProfileDto> vulnerabilityData) {

        SarifFile sarifFile = new SarifFile();
        sarifFile.setVersion("2.1.0");
        sarifFile.set$schema("https://schemastore.azurewebsites.net/schemas/json/sarif-2.1.0-rtm.5.json");

        SarifRun sarifRun = new SarifRun();
        sarifFile.getRuns().add(sarifRun);

        SarifTool tool = new SarifTool();
        sarifRun.setTool(tool);

        SarifDriver driver = new SarifDriver();
        tool.setDriver(driver);
        driver.setName(SARIF_DRIVER_NAME);
        Map<String, Object> driverProperties = new HashMap<>();
        driverProperties.put(SARIF_PROP_ARTIFACT_SCANNED, dependencyCount);
        driver.setProperties(driverProperties);

        // Rule positions follow the iteration order of vulnerabilityData. ruleIndex records each
        // name's position so that every result can point to its rule in the driver's list.
        Map<String, Integer> ruleIndex = new HashMap<>();
        int index = 0;
        for (VulnerabilityProfileDto vulnerability : vulnerabilityData.values()) {
            SarifRule rule = new SarifRule();
            rule.setId(vulnerability.getName());
            rule.setHelpUri(vulnerability.getUrl());
            ruleIndex.put(vulnerability.getName(), index);
            rule.setFullDescription(new SarifText(vulnerability.getDescription()));
            driver.getRules().add(rule);
            index++;
        }

        for (VulnerableResource vulnerableResource : vulnerableResources) {
            // Reverses the resource's parent tree in place before its entries become related
            // locations.
            Collections.reverse(vulnerableResource.getParentTree());
            for (String vulnerabilityName : vulnerableResource.getVulnerabilityNames()) {
                VulnerabilityProfileDto vulnerability = vulnerabilityData.get(vulnerabilityName);

                // A name without a fetched profile produces no result and is not counted.
                if (vulnerability == null) {
                    logger.error("could not find vulnerability info for: " + vulnerabilityName);
                    continue;
                }

                DependencyInfo dependencyInfo = getDependencyInfoFromVulnerableResource(dependencyInfoMap, vulnerableResource);
                String sourceLanguage = "N/A";

                if (dependencyInfo == null) {
                    logger.warn("could not find dependency info for: " + vulnerableResource.getDisplayName());
                } else if (dependencyInfo.getDependencyType() != null) {
                    sourceLanguage = dependencyInfo.getDependencyType().name();
                }

                SarifResult result = new SarifResult();
                result.setRuleId(vulnerabilityName);
                result.setRuleIndex(ruleIndex.get(vulnerabilityName));
                result.setMessage(new SarifText(vulnerabilityName + " in " + vulnerableResource.getDisplayName()));

                float score;
                String scoreType;
                String severity;
                // CVSS 3 data is used when a CVSS 3 score exists; otherwise the CVSS 2 score and
                // severity are used.
                if (vulnerability.getCvss3Score() != null) {
                    score = vulnerability.getCvss3Score();
                    scoreType = "CVSS_3";
                    severity = vulnerability.getCvss3Severity();
                } else {
                    score = vulnerability.getScore();
                    scoreType = "CVSS_2";
                    severity = vulnerability.getSeverity();
                }

                // Severity is normalised before counting, so " High" becomes "HIGH". A value
                // outside the four starting keys begins its own count at 1.
                String severityMapKey = severity.toUpperCase().trim();
                if (vulnerabilityCountBySeverity.containsKey(severityMapKey)) {
                    vulnerabilityCountBySeverity.put(severityMapKey, vulnerabilityCountBySeverity.get(severityMapKey) + 1);
                } else {
                    vulnerabilityCountBySeverity.put(severityMapKey, 1);
                }
                // The numeric score becomes the result's rank, while the severity text and score
                // type go into the "score" property.
                result.setRank(score);
                SarifVulnerabilityScore sarifScore = new SarifVulnerabilityScore(severity, scoreType);
                result.getProperties().put("score", sarifScore);

                SarifLocation sarifLocation = new SarifLocation(vulnerableResource.getManifestFileSystemPath(), sourceLanguage, vulnerableResource.getDisplayName());
                result.getLocations().add(sarifLocation);

                // The resource's own location comes first, followed by one location for each entry
                // of the parent tree.
                result.getRelatedLocations().add(new SarifLocation(vulnerableResource.getLocation()));
                vulnerableResource.getParentTree().forEach(pr -> result.getRelatedLocations().add(new SarifLocation(pr.getLocation())));

                if (vulnerability.getFixResolutionText() != null) {
                    String location;
                    // The fix points at the resource's system path when it has one, and otherwise
                    // at its manifest path.
                    if (vulnerableResource.getSystemPath() != null) {
                        location = vulnerableResource.getSystemPath();
                    } else {
                        location = vulnerableResource.getManifestFileSystemPath();
                    }
                    SarifFix fix = new SarifFix(vulnerability.getFixResolutionText(), location);
                    result.getFixes().add(fix);
                }
                sarifRun.getResults().add(result);
            }
        }

        return sarifFile;
    }

    /**
     * Finds the dependency whose checksums include the resource's SHA-1. It returns null for a
     * null or empty map, a null resource or a blank SHA-1. The scan stops at the first dependency
     * with no checksums, which instead returns the map entry keyed by the display name, possibly
     * null.
     */
    private DependencyInfo getDependencyInfoFromVulnerableResource(Map<String, DependencyInfo> dependencyInfoMap, VulnerableResource vulnerableResource) {
        if (dependencyInfoMap == null || dependencyInfoMap.size() == 0 || vulnerableResource == null) {
            return null;
        }

        String vulnerableResourceSha1 = vulnerableResource.getSha1();
        if (StringUtils.isNoneBlank(vulnerableResourceSha1)) {
            for (DependencyInfo dependencyInfo : dependencyInfoMap.values()) {
                if (dependencyInfo.getChecksums().size() > 0) {
                    for (String checksum : dependencyInfo.getChecksums().values()) {
                        if (vulnerableResourceSha1.equals(checksum)) {
                            return dependencyInfo;
                        }
                    }
                } else {
                    return dependencyInfoMap.get(vulnerableResource.getDisplayName());
                }
            }
        }

        return null;
    }

    private void createSarifFile() throws Exception {
        SarifFile sarifFile = buildSarifObject(dependencyCount, vulnerableResources, dependencyInfoMap, vulnerabilityData);

        // Pretty-printed JSON. getBytes below uses the platform default charset.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String sarifJson = gson.toJson(sarifFile);

        Path path = Paths.get(outputFolderPath + File.separator + SARIF_FILE_NAME);
        byte[] strToBytes = sarifJson.getBytes();
        // Files.write with no options creates the file, or truncates an existing report.sarif
        // before writing.
        Files.write(path, strToBytes);

        logger.info("Sarif report generated successfully at " + path.toAbsolutePath());
    }
}
