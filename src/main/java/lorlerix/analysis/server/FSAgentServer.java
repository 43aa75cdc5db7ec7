/*
 * Sends a project's dependencies to the vulnerability service and turns the reply into
 * vulnerability lists keyed by SHA-1. sendCheckVulnerabilities clones the stored project info, has
 * ConcurrentBatchVulnerabilitiesChecker check the dependencies in batches of 50, logs the reply,
 * then getResult joins the reply with the dependencies. Reply keys may also be a dependency's
 * additional SHA-1 or full hash. These are mapped back to the dependency's own SHA-1 and merged
 * in, and two static sets record which SHA-1s were added this way so their entries get flagged.
 * The static sets are shared by all instances and are reset on each result build. sendDependencies
 * and getOFfline send, or only build, an inventory update for two projects.
 */
package lorlerix.analysis.server;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileWriter;
import java.io.Serializable;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.apache.commons.lang.SerializationUtils;
import org.lorlerix.agent.api.dispatch.CheckVulnerabilitiesResult;
import org.lorlerix.agent.api.dispatch.UpdateInventoryRequest;
import org.lorlerix.agent.api.dispatch.UpdateInventoryResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.Coordinates;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.ProjectSetupStatus;
import org.lorlerix.agent.api.model.VulnerabilityInfo;
import org.lorlerix.agent.api.model.VulnerableEntity;
import org.lorlerix.agent.client.LorlerixService;

import via.AgentProjectInfoExclusion;
import via.DependencyGraph;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Sends requests to the vulnerability server
 *
 */
public class FSAgentServer extends VulnerabilitiesChecker {

    //---- Static

    private static final ViaLogger loggerQueue = ViaLogger.getInstance();
    public static final String EUA_NOT_ENABLED_EXCEPTION_MESSAGE = "Server error: VIA is not Enabled in this Organization";
    public static final String PROJECT_URL_PREFIX = "/Wss/WSS.html#!project;id=";
    private static final String APP_URL = "https://saas.vendor.example";
    /**
     * Batch size handed to the concurrent checker in getCheckVulnerabilitiesResult.
     */
    private static final int MAX_DEPS_PER_BATCH = 50;
    /**
     * The {0} placeholder is replaced with a millisecond timestamp in
     * printCheckVulRequestBatchToFile.
     */
    public static final String CHECK_VUL_REQUEST_JSON = "app_requests/request_{0}_sha1s.json";
    public static final String CHECK_VUL_RESULT_JSON = "app_full.json";
    /**
     * Internal tags that select which hash index getHashToDependencyInfo builds and which static
     * set is updated.
     */
    private static final String ADDITIONAL_SHA1 = "additionalSha1";
    private static final String FULL_HASH = "fullHash";

    private AgentProjectInfo agentProjectInfo;
    private LorlerixService lorlerixService;
    private String apiKey;
    private String userKey;
    private String dumpFile;
    /**
     * Static, so all instances share these. A set is cleared only when that hash type's index
     * turns out non-empty, so it can keep SHA-1s from an earlier call otherwise.
     */
    private static Set<String> dependencySha1AddedVulByAdditionalSha1 = new HashSet<>();
    private static Set<String> dependencySha1AddedVulByFullHash = new HashSet<>();


    /**
     * Leaves userKey null; the four-argument constructor sets it.
     */
    public FSAgentServer(AgentProjectInfo id, LorlerixService lorlerixService, String apiKey) {
        this.agentProjectInfo = id;
        this.lorlerixService = lorlerixService;
        this.apiKey = apiKey;
    }

    public FSAgentServer(AgentProjectInfo id, LorlerixService lorlerixService, String apiKey, String userKey) {
        this(id, lorlerixService, apiKey);
        this.userKey = userKey;
    }

    /**
     * Indexes the dependencies by SHA-1 and merges in vulnerabilities found through the other hash
     * types. Then, for each SHA-1, it builds one AnalysisLibVulnerability per vulnerability from
     * the first dependency with that SHA-1. Vulnerabilities whose SHA-1 matches no dependency
     * produce no entry.
     */
    public static AnalysisVulnerabilityElements getResult(Collection<DependencyInfo> dependencies,
                                                          CheckVulnerabilitiesResult checkResults, DependencyGraph dependencyGraph) {

        AnalysisVulnerabilityElements result = new AnalysisVulnerabilityElements();

        Map<String, List<DependencyInfo>> sha1ToDependencies = dependencyGraph.indexBySha1(dependencies);
        Map<String, Collection<VulnerabilityInfo>> sha1ToVulnerabilityInfos =
                getSha1ToVulnerabilityInfos(dependencies, checkResults.getSha1ToVulnerabilitiesMap(),dependencyGraph);

        // creating lists of analysis vulnerabilities (all the vul element with same sha1 in same list)

        for (String d : sha1ToVulnerabilityInfos.keySet()) {
            Collection<AnalysisLibVulnerability> allVulnerabilitiesPerLib = new HashSet<>();
            for (VulnerabilityInfo vul : sha1ToVulnerabilityInfos.get(d)) {
                // Only the first dependency sharing this SHA-1 supplies artifact id, version, path
                // and additional SHA-1.
                List<DependencyInfo> dependencyInfos = sha1ToDependencies.get(d);
                if (dependencyInfos != null && dependencyInfos.size() > 0) {
                    DependencyInfo dep = dependencyInfos.iterator().next();
                    String artifactID = dep.getArtifactId();
                    String version = dep.getVersion();
                    String systemPath = dep.getSystemPath();
                    String additionalSha1=dep.getAdditionalSha1();
                    AnalysisLibVulnerability alib = new AnalysisLibVulnerability(d, artifactID, version,additionalSha1);
                    alib.setVulnerabilityAndCheckAllowList(vul.getName());
                    alib.setVulnerabilitySystemPath(systemPath);
                    Collection<VulnerableEntity> vulnerableEntities = vul.getVulnerableEntities();
                    Collection<VulnerableElement> elements = new LinkedList<>();
                    // Entities carry their own positions. Otherwise the plain element names are
                    // wrapped in entities with positions -1, -1.
                    if(vulnerableEntities.size() > 0) {
                        elements = getNewElements(vulnerableEntities, alib.getVulnerability());
                        alib.setElements(elements);
                        allVulnerabilitiesPerLib.add(alib);
                    }
                    else
                    {
                        for (String element : vul.getElements()) {
                            VulnerableEntity e = new VulnerableEntity(element, -1, -1);
                            elements.add(new VulnerableElement(e, alib.getVulnerability()));
                            alib.setElements(elements);
                            allVulnerabilitiesPerLib.add(alib);
                        }
                    }
                    // Both branches end here, so a vulnerability with neither entities nor element
                    // names is still kept, with an empty element list.
                    alib.setElements(elements);
                    allVulnerabilitiesPerLib.add(alib);
                    // These flags rely on the static sets that getSha1ToVulnerabilityInfos filled
                    // earlier in this same call.
                    markIfByAdditionalSha1(alib);
                    markIfByFullHash(alib);
                }

            }
            // Only SHA-1s that produced at least one library vulnerability get an entry in the
            // result.
            if(allVulnerabilitiesPerLib.size() > 0){
                result.getSha1ToElements().put(d, allVulnerabilitiesPerLib); //collect vul for lib - list per sha1
            }
        }
        return result;
    }

    private static void markIfByAdditionalSha1(AnalysisLibVulnerability alib) {
        if (dependencySha1AddedVulByAdditionalSha1.contains(alib.getSha1())) {
            alib.setAddedByAdditionalSha1(true);
        }
    }

    private static void markIfByFullHash(AnalysisLibVulnerability alib) {
        if (dependencySha1AddedVulByFullHash.contains(alib.getSha1())) {
            alib.setAddedByFullHash(true);
        }
    }

    /**
     * Starts from a copy of the reply map and adds entries found through additional SHA-1s, then
     * full hashes. Example: the reply has key X with vulnerability V, and dependency D has
     * additional SHA-1 X and SHA-1 S. The merged map then holds S -> {V} besides X -> {V}, and S
     * is recorded as added by additional SHA-1.
     */
    private static Map<String, Collection<VulnerabilityInfo>> getSha1ToVulnerabilityInfos(Collection<DependencyInfo> dependencies, Map<String, Collection<VulnerabilityInfo>> sha1ToVulnerabilityInfos,DependencyGraph dependencyGraph) {
        Map<String, Collection<VulnerabilityInfo>> merged = new HashMap<>(sha1ToVulnerabilityInfos);
        for (String hashType : Arrays.asList(ADDITIONAL_SHA1, FULL_HASH)) {
            Map<String, List<DependencyInfo>> hashToDepInfo = getHashToDependencyInfo(dependencies,dependencyGraph, hashType);
            if (hashToDepInfo != null && !hashToDepInfo.isEmpty()) {
                // Clears this hash type's set before refilling it, but only when its index is
                // non-empty.
                clearDependencySha1AddedVulByHashType(hashType);
                collectActualSha1ToVulnerabilityInfos(sha1ToVulnerabilityInfos, hashType, hashToDepInfo)
                        .forEach((sha1, vulInfos) -> {
                            merged.putIfAbsent(sha1, new HashSet<>());
                            merged.get(sha1).addAll(vulInfos);
                        });
            }
        }
        return merged;
    }

    /**
     * Runs every reply entry through the index and gathers the results per actual SHA-1.
     * Vulnerabilities for the same SHA-1 coming from different reply keys are unioned.
     */
    private static Map<String, Collection<VulnerabilityInfo>> collectActualSha1ToVulnerabilityInfos(Map<String,
            Collection<VulnerabilityInfo>> sha1ToVulnerabilityInfos, String hashType, Map<String, List<DependencyInfo>> hashToDepInfo) {
        Map<String, Collection<VulnerabilityInfo>> actualSha1ToVulnerabilityInfos = new HashMap<>();
        sha1ToVulnerabilityInfos.entrySet().forEach(sha1Entry -> {
            collectActualSha1Entries(hashType, hashToDepInfo, actualSha1ToVulnerabilityInfos, sha1Entry);

        });
        return actualSha1ToVulnerabilityInfos;
    }

    private static void collectActualSha1Entries(String hashType, Map<String, List<DependencyInfo>> hashToDepInfo,
                                                 Map<String, Collection<VulnerabilityInfo>> actualSha1ToVulnerabilityInfos,
                                                 Map.Entry<String, Collection<VulnerabilityInfo>> sha1Entry) {
        Map<String, Collection<VulnerabilityInfo>> actualSha1Entries = getActualSha1Entry(hashType, hashToDepInfo, sha1Entry.getKey(), sha1Entry.getValue());
        actualSha1Entries.forEach((actualSha1, vulInfos) -> {
            actualSha1ToVulnerabilityInfos.putIfAbsent(actualSha1, new HashSet<>());
            actualSha1ToVulnerabilityInfos.get(actualSha1).addAll(vulInfos);
        });
    }

    private static Map<String, Collection<VulnerabilityInfo>> getActualSha1Entry(String hashType, Map<String,
            List<DependencyInfo>> hashToDepInfo, String hash, Collection<VulnerabilityInfo> vulInfo) {
        Map<String, Collection<VulnerabilityInfo>> actualSha1Entry = new HashMap<>();
        // Reply keys that no dependency has as this hash contribute nothing.
        if (hashToDepInfo.containsKey(hash)) {
            List<DependencyInfo> depInfos = hashToDepInfo.get(hash);
            depInfos.forEach(depInfo -> {
                String actualSha1 = getActualSha1(hashType, depInfo);
                // Every dependency under the same hash gets the same vulnerability collection; the
                // SHA-1 is also recorded in the hash type's static set.
                actualSha1Entry.putIfAbsent(actualSha1, vulInfo);
                updateDependencySha1AddedVulByHashType(hashType, actualSha1);
            });
        }
        return actualSha1Entry;
    }

    /**
     * For full hashes the dependency's SHA-1 is always used, even when null. For additional
     * SHA-1s, a missing SHA-1 falls back to the additional SHA-1 itself, and that fallback is
     * logged.
     */
    private static String getActualSha1(String hashType, DependencyInfo depInfo) {
        String actualSha1 = depInfo.getSha1();
        if (ADDITIONAL_SHA1.equals(hashType) && actualSha1 == null) {
            actualSha1 = depInfo.getAdditionalSha1();
            loggerQueue.log("Vulnerability in library without sha1. additional sha1: " + depInfo.getAdditionalSha1());
        }
        return actualSha1;
    }

    private static void updateDependencySha1AddedVulByHashType(String hashType, String actualSha1) {
        if (ADDITIONAL_SHA1.equals(hashType)) {
            dependencySha1AddedVulByAdditionalSha1.add(actualSha1);
        } else if (FULL_HASH.equals(hashType)) {
            dependencySha1AddedVulByFullHash.add(actualSha1);
        }
    }

    /**
     * Full hashes are indexed by DependencyGraph, additional SHA-1s by the recursive walk below.
     * Any other type yields null, which the caller skips.
     */
    private static Map<String, List<DependencyInfo>> getHashToDependencyInfo(Collection<DependencyInfo> dependencies, DependencyGraph dependencyGraph, String hashType) {
        if(FULL_HASH.equals(hashType)) {
            Map<String, List<DependencyInfo>> fullHashToDependencies = new HashMap<>();
            dependencyGraph.indexByFullHash(dependencies, fullHashToDependencies);
            return fullHashToDependencies;
        }
        else if(ADDITIONAL_SHA1.equals(hashType)) {
            Map<String, List<DependencyInfo>> additionalSha1ToDependencies = new HashMap<>();
            indexByAdditionalSha1(dependencies, additionalSha1ToDependencies);
            return additionalSha1ToDependencies;
        } else {
            return null;
        }
    }

    /**
     * Recurses into children so transitive dependencies are indexed. A dependency without an
     * additional SHA-1 is skipped, but its children are still visited.
     */
    private static void indexByAdditionalSha1(Collection<DependencyInfo> dependencies, Map<String, List<DependencyInfo>> index) {
        for (DependencyInfo dep : dependencies) {
            if (dep.getAdditionalSha1() != null) {
                index.computeIfAbsent(dep.getAdditionalSha1(), k -> new ArrayList<>()).add(dep);
            }
            if (dep.getChildren() != null) {
                indexByAdditionalSha1(dep.getChildren(), index);
            }
        }
    }

    private static void clearDependencySha1AddedVulByHashType(String hashType) {
        if (ADDITIONAL_SHA1.equals(hashType)) {
            dependencySha1AddedVulByAdditionalSha1.clear();
        } else if (FULL_HASH.equals(hashType)) {
            dependencySha1AddedVulByFullHash.clear();
        }
    }

    private static Collection<VulnerableElement> getNewElements(Collection<VulnerableEntity> vulnerableEntities, String vulnerability) {
        VulnerableElement element;
        Collection<VulnerableElement> elements = new LinkedList<>();
        for (VulnerableEntity vulnerableEntity : vulnerableEntities) {
            element = new VulnerableElement(vulnerableEntity, vulnerability);
            elements.add(element);
        }
        return elements;
    }

    /**
     * Round-trips the project info through Gson, leaving out what AgentProjectInfoExclusion
     * excludes. The dependency list is then replaced by the one DependencyGraph.deepCopy returns.
     */
    private static AgentProjectInfo jsonClone(AgentProjectInfo agentProjectInfo) {
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(new AgentProjectInfoExclusion()).create();
        List<DependencyInfo> dependencies = DependencyGraph.deepCopy(agentProjectInfo.getDependencies());
        AgentProjectInfo clonedInfo = gson.fromJson(gson.toJson(agentProjectInfo), agentProjectInfo.getClass());
        clonedInfo.setDependencies(dependencies);
        return clonedInfo;
    }

    /**
     * Serializes and deserializes the object; the cast back to T is unchecked.
     */
    static <T extends Serializable> T clone(T object) {
        // deep clone through serialization
        return (T) SerializationUtils.clone(object);
    }

    @SneakyThrows
    public UpdateInventoryResult sendDependencies(List<DependencyInfo> dependencyInfos, String productName, String projectName) {
        // The fixed "1.0" is passed in the service's time-and-date position.
        String timeAndDate = "1.0";
        List<AgentProjectInfo> subs = getAgentProjectInfos(dependencyInfos, projectName);

        UpdateInventoryResult result = lorlerixService.update(apiKey, productName, timeAndDate, subs);

        // Reports only the first project name and id in the reply; an empty map makes next() throw
        // NoSuchElementException.
        Map.Entry<String, ?> projectNamesToIds = result.getProjectNamesToIds().entrySet().iterator().next();

        String url = APP_URL + PROJECT_URL_PREFIX + projectNamesToIds.getValue();
        String message = "Project name: " + projectNamesToIds.getKey() + " URL: " + url;
        System.out.println(message);
        ViaLogger.getInstance().log(message); //in order to be visible on the agent log

        return result;
    }

    /**
     * Builds two entries: a new project holding the given dependencies, with coordinates ("",
     * projectName, "1.0") and SUCCESS status, followed by this instance's stored project info.
     * Setting the status after adding still counts, because the list holds the same object.
     */
    private List<AgentProjectInfo> getAgentProjectInfos(List<DependencyInfo> dependencyInfos, String projectName) {
        List<AgentProjectInfo> subs = new ArrayList<>();

        AgentProjectInfo mainInfo = new AgentProjectInfo();

        subs.add(mainInfo);

        mainInfo.setDependencies(dependencyInfos);

        mainInfo.setCoordinates(new Coordinates("", projectName, "1.0"));
        subs.add(this.agentProjectInfo);
        mainInfo.setProjectSetupStatus(ProjectSetupStatus.SUCCESS);
        return subs;
    }

    /**
     * Builds the offline update request from the same two-project list without sending it; the
     * last two arguments are passed as null.
     */
    public UpdateInventoryRequest getOFfline(List<DependencyInfo> dependencyInfos, String productName, String projectName) {
        String timeAndDate = "1.0";
        List<AgentProjectInfo> subs = getAgentProjectInfos(dependencyInfos, projectName);
        return lorlerixService.offlineUpdate(apiKey, productName, timeAndDate, subs, null, null);
    }

    @Override
    public AnalysisVulnerabilityElements send(Collection<DependencyInfo> dependencies) {

        // Uses a fresh DependencyGraph for every call.
        AnalysisVulnerabilityElements analysisResult = sendCheckVulnerabilities(dependencies, new DependencyGraph());

        return analysisResult;
    }

    public AnalysisVulnerabilityElements sendCheckVulnerabilities(Collection<DependencyInfo> dependencies, DependencyGraph dependencyGraph) {

        // The reply is logged before the result is built, so it is saved even if building the
        // result fails.
        CheckVulnerabilitiesResult checkResults = getCheckVulnerabilitiesResult(dependencies);

        logResults(checkResults);

        return getResult(dependencies, checkResults, dependencyGraph);
    }

    @SneakyThrows
    private void logResults(CheckVulnerabilitiesResult checkResults) {
        // Always writes the reply to the agent log file. The pretty-printed dump is written only
        // after setDumpFileName, and FileWriter overwrites any existing file.
        ViaLogger.getInstance().logToFile(checkResults, CHECK_VUL_RESULT_JSON);
        if (dumpFile == null) return;
        try (Writer out = new FileWriter(dumpFile)) {
            new GsonBuilder().setPrettyPrinting()
                    .create().toJson(checkResults, out);
        }
    }

    private CheckVulnerabilitiesResult getCheckVulnerabilitiesResult(Collection<DependencyInfo> dependencies) {
        // The service's clone method is passed as a factory for the batch checker's service
        // instances.
        ConcurrentBatchVulnerabilitiesChecker batchVulnerabilitiesChecker = new ConcurrentBatchVulnerabilitiesChecker(lorlerixService::cloneLorlerixService, this.apiKey, this.userKey);

        // Works on a clone so that replacing its dependencies leaves the stored project info
        // unchanged.
        AgentProjectInfo api = jsonClone(agentProjectInfo);
        api.setDependencies(Lists.newArrayList(dependencies));

        CheckVulnerabilitiesResult checkResults = batchVulnerabilitiesChecker.check(api, MAX_DEPS_PER_BATCH);
        return checkResults;
    }

    public void setDumpFileName(String dumpFile) {
        this.dumpFile = dumpFile;
    }

    /**
     * Logs the SHA-1s of one request batch to a file named with the current milliseconds; two
     * batches in the same millisecond get the same name.
     */
    static void printCheckVulRequestBatchToFile(List<DependencyInfo> batch) {
        List<String> sha1sBatch = batch.stream()
                .map(DependencyInfo::getSha1)
                .collect(Collectors.toList());
        String format = CHECK_VUL_REQUEST_JSON;
        Long currentTimeMillis = new Date().getTime();
        // The timestamp is passed as a String because a Long argument would be formatted with
        // grouping separators, for example "1,234" instead of "1234".
        format = MessageFormat.format(format, currentTimeMillis.toString());
        ViaLogger.getInstance().logToFile(sha1sBatch, format);
    }
}
