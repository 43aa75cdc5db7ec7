/*
 * Produces Swift DependencyInfo records for one project, either as a nested tree from the JSON
 * output of swift package show-dependencies or as a flat list from the pins in the project's
 * Package.resolved. The tree path parses the command output, then walks it with a stack to collect
 * the nodes and the parent-to-child edges, both keyed by unique ID. It then tries to add commit
 * revisions and SHA values from Package.resolved before building the hierarchy. Both paths read
 * their source only through the swappable parser fields. setRootManifest must be called before
 * parsing so that ScaRes entries are filed under the right manifest.
 */
package org.lorlerix.agent.dependency.resolver.swift;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.slf4j.Logger;
import org.lorlerix.agent.DependencyCalculator;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.swift.dto.SwiftResolved;
import org.lorlerix.agent.dependency.resolver.swift.dto.SwiftResolvedPin;
import org.lorlerix.agent.dependency.resolver.swift.dto.SwiftShowDependencies;
import org.lorlerix.agent.utils.DependencyInfoUtils;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

public class SwiftExecutor {
    private final static String CMD_SWIFT = "swift";
    private final static String MANIFEST_FILE_NAME = "Package.swift";
    private final static String RESOLVED_FILE_NAME = "Package.resolved";
    private final Logger logger = LoggerFactory.getLogger(SwiftExecutor.class);

    /**
     * Both parser fields default to this instance's own parse methods; the setters below replace
     * them, and the tree-building methods call only through these fields.
     */
    private ShowDependenciesParser showDependenciesParser = this::parseShowDependencies;
    private ResolvedParser resolvedParser = this::parseResolvedFile;
    /**
     * Shared ScaRes instance that receives the user-facing results; every entry added here is
     * keyed by rootManifest.
     */
    private final ScaRes scaRes = ScaRes.getInstance();
    /**
     * Set by the caller for each manifest; until it is set it is null, and that null is what the
     * reports receive.
     */
    private String rootManifest;

    /**
     * Runs swift package show-dependencies --format json in the project directory, then maps the
     * JSON read from the command's output file onto SwiftShowDependencies with Jackson.
     */
    protected SwiftShowDependencies parseShowDependencies(String projectDirectory) throws ShowDependenciesParserException {
        List<String> args = Arrays.asList(CMD_SWIFT, "package", "show-dependencies", "--format", "json");
        Command cmd = new Command(projectDirectory, args);
        cmd.setCmdRes(new CmdRes(CMD_SWIFT, this.rootManifest, true));
        // A failed run is logged and thrown; this method adds no ScaRes entry for that case.
        if (!cmd.execute()) {
            logger.warn("SwiftExecuter - Failed getting Swift dependency tree (using command: {})", args);
            throw new ShowDependenciesParserException("Failed getting Swift dependency tree");
        }

        try {
            SwiftShowDependencies swiftDependencies = new ObjectMapper().readValue(cmd.getOutputFile(), SwiftShowDependencies.class);
            return swiftDependencies;
        } catch (Exception e) {
            logger.warn("SwiftExecuter - failed parsing show-dependencies for project {}: {}", projectDirectory, e.getMessage());
            // Recorded at INFO level because SwiftDependencyResolver catches the exception and
            // goes on to the Package.resolved fallback, as the message tells the user.
            scaRes.addProjRes(this.rootManifest, CMD_SWIFT, LevelEnum.INFO, ResTypeEnum.FILE_PARSING,
                    "Failed to parse *show-dependencies* command output: [" + e.getMessage() + "].<br>Attempting the fallback resolution.", true);

            throw new ShowDependenciesParserException("Failed parsing show-dependencies", e);
        }
    }

    /**
     * Reads projectDirectory/Package.resolved with Jackson. asFallback decides whether the user
     * sees ScaRes entries: the fallback path reports a missing file, the use of the fallback
     * itself and any parse error, while the enrichment call passes false and produces only log
     * lines.
     */
    protected SwiftResolved parseResolvedFile(String projectDirectory, boolean asFallback) throws ResolvedParserException {
        logger.debug("SwiftExecuter - Parsing resolved file for project: {}", projectDirectory);
        String lockFilePath = Paths.get(projectDirectory, getResolvedFileName()).toString();
        File file = new File(lockFilePath);
        if (!file.exists()) {
            logger.warn("SwiftExecuter - Resolved file not found at '{}'", lockFilePath);
            if(asFallback){
                scaRes.addProjRes(this.rootManifest, CMD_SWIFT, LevelEnum.ERROR, ResTypeEnum.FILE_NOT_FOUND,
                        "Fallback could not be used, missing *Package.resolved* file.", true);
            }
            throw new ResolvedParserException("Resolved file not found");
        }
        // Reported once the file is known to exist but before parsing, so a fallback whose parse
        // then fails records both this INFO entry and the ERROR entry below.
        if(asFallback){ scaRes.addProjRes(this.rootManifest, CMD_SWIFT, LevelEnum.INFO, ResTypeEnum.FALLBACK_USED,
                        "Primary resolution failed, fallback is used:<br>returns dependencies as flat list with no dependency hierarchy.", true);
        }
        try {
            SwiftResolved swiftResolved = new ObjectMapper().readValue(file, SwiftResolved.class);
            return swiftResolved;
        } catch (Exception e) {
            logger.warn("SwiftExecuter - failed parsing resolved file {}: {}", projectDirectory, e.getMessage());
            if (asFallback)
                scaRes.addProjRes(this.rootManifest, CMD_SWIFT, LevelEnum.ERROR, ResTypeEnum.FILE_PARSING,
                        "Failed to parse *Package.resolved* file:<br>" + e.getMessage(), true);

            throw new ResolvedParserException("Failed parsing resolved file", e);
        }
    }

    protected Collection<DependencyInfo> getDependencyTreeFromShowDependenciesCommand(String projectDirectory) throws ShowDependenciesParserException {
        logger.debug("SwiftExecuter - Getting Swift dependencies tree using show-dependencies command for project: {}", projectDirectory);
        // Exceptions from the parser propagate unchanged, so the caller can switch to the
        // fallback.
        SwiftShowDependencies deps = showDependenciesParser.parseShowDependencies(projectDirectory);
        // The manifest path is projectDirectory/Package.swift, and it becomes the dependency file
        // of every record built below.
        deps.setManifestFilePath(Paths.get(projectDirectory, getManifestFileName()).toString());
        // A root with no children returns an empty list without reading Package.resolved at all.
        if (!deps.hasDependencies()) {
            return Collections.emptyList();
        }

        Set<String> directDependencies = new HashSet<>();
        Map<String, Set<String>> dependencyToChildren = new HashMap<>();
        Map<String, DependencyInfo> dependencyInfos = new HashMap<>();
        String manifestFileName = deps.getManifestFilePath();
        // Depth-first walk with an explicit stack; only the root's immediate children count as
        // direct dependencies.
        Stack<Object> stack = new Stack<>();
        for (SwiftShowDependencies child : deps.getDependencies()) {
            directDependencies.add(child.getUniqueID());
            stack.push(child);
        }
        while (!stack.isEmpty()) {
            Object object = stack.pop();
            // Guard needed because the stack is typed as Object; any such entry is logged and
            // skipped.
            if (!(object instanceof SwiftShowDependencies)) {
                logger.warn("SwiftExecuter - Unexpected object in stack: {}", object.getClass().getName());
                continue;
            }
            SwiftShowDependencies currentLevel = (SwiftShowDependencies) object;
            // Records are keyed by unique ID, so a package that appears under several parents
            // keeps a single record, the one from its last visit.
            dependencyInfos.put(currentLevel.getUniqueID(), getDependencyInfoFromSwiftShowDependencies(currentLevel, manifestFileName));
            if (currentLevel.hasDependencies()) {
                for (SwiftShowDependencies child : currentLevel.getDependencies()) {
                    stack.push(child);
                    // Children are held in sets, so an edge seen twice is stored once; for
                    // example, A listed twice with children B and C gives A -> {B, C}.
                    dependencyToChildren.putIfAbsent(currentLevel.getUniqueID(), new HashSet<>());
                    dependencyToChildren.get(currentLevel.getUniqueID()).add(child.getUniqueID());
                }
            }
        }
        // Commit enrichment reads Package.resolved from the manifest's folder with asFallback
        // false; if that fails, the failure is logged at debug level and the tree is still built
        // without commits.
        if (manifestFileName != null && !manifestFileName.isEmpty()) {
            try {
                enrichCommitFromResolvedFile(dependencyInfos, resolvedParser.parseResolvedFile(Paths.get(manifestFileName).getParent().toAbsolutePath().toString(), false));
            } catch (ResolvedParserException e) {
                logger.debug("SwiftExecuter - Failed enriching commit from resolved file: failed parsing resolved file for project {}: {}", projectDirectory, e.getMessage());
            }
        }

        // DependencyInfoUtils combines the direct IDs, the edge map and the records keyed by ID
        // into the returned collection.
        return DependencyInfoUtils.buildHierarchyTreeDeduped(directDependencies, dependencyToChildren, dependencyInfos);
    }

    protected Collection<DependencyInfo> getDependencyTreeFromResolvedFile(String projectDirectory) throws ResolvedParserException {
        logger.debug("SwiftExecuter - Getting Swift dependencies tree from resolved file for project: {}", projectDirectory);
        // Passing asFallback as true makes a missing or unreadable file visible to the user
        // through ScaRes.
        SwiftResolved swiftResolved = resolvedParser.parseResolvedFile(projectDirectory, true);
        Collection<DependencyInfo> dependencies = new ArrayList<>();
        // Each pin becomes one top-level record with no children, in pin order.
        for (SwiftResolvedPin pin : swiftResolved.getPins()) {
            dependencies.add(SwiftResolvedPinToDependencyInfo(pin, projectDirectory));
        }
        return dependencies;
    }

    /**
     * Copies each pin's revision onto the record with the same unique ID as its commit, then
     * recomputes sha1 from the group ID and that commit.
     */
    protected void enrichCommitFromResolvedFile(Map<String, DependencyInfo> dependencyInfos, SwiftResolved swiftResolved) {
        // An empty map skips the pin loop, for example when the walk found no records.
        if (dependencyInfos.isEmpty()) {
            return;
        }

        logger.debug("SwiftExecuter - Enriching dependencies with commit from resolved file");
        for (SwiftResolvedPin pin : swiftResolved.getPins()) {
            // A pin with no matching record is logged, and enrichment stops at that pin.
            if (!dependencyInfos.containsKey(pin.getUniqueID())) {
                logger.warn("SwiftExecuter - Dependency '" + pin.getUniqueID() + "' was found in resolved file but not in show-dependencies output.");
                return;
            }
            DependencyInfo dependencyInfo = dependencyInfos.get(pin.getUniqueID());
            dependencyInfo.setCommit(pin.getState().getRevision());
            dependencyInfo.setSha1(calculateSha1(dependencyInfo));
        }
    }

    public static String getSwiftCommand() {
        return CMD_SWIFT;
    }

    public static String getManifestFileName() {
        return MANIFEST_FILE_NAME;
    }

    public static String getResolvedFileName() {
        return RESOLVED_FILE_NAME;
    }

    /**
     * Maps one show-dependencies node: the cleaned URL becomes the group ID, the name is used as
     * both artifact ID and file name, the local path becomes the system path, and additionalSha1
     * is derived from the group ID and version.
     */
    protected DependencyInfo getDependencyInfoFromSwiftShowDependencies(SwiftShowDependencies swiftDependency, String manifestFilePath) {
        DependencyInfo d = new DependencyInfo();
        d.setDependencyFile(manifestFilePath);
        // A version of unspecified or an empty version becomes 0.0.0, so additionalSha1 always
        // gets a non-empty version here.
        String version = ("unspecified".equals(swiftDependency.getVersion()) || swiftDependency.getVersion().isEmpty()) ? "0.0.0" : swiftDependency.getVersion();
        String url = urlCleaner(swiftDependency.getUrl());
        d.setGroupId(url);
        d.setVersion(version);
        d.setFilename(swiftDependency.getName());
        d.setDependencyType(DependencyType.SWIFT);
        d.setArtifactId(swiftDependency.getName());
        d.setSystemPath(swiftDependency.getPath());
        d.setAdditionalSha1(calculateAdditionalSha1(d));

        return d;
    }

    /**
     * Maps one Package.resolved pin; its dependency file is the Package.resolved path, not the
     * manifest.
     */
    protected DependencyInfo SwiftResolvedPinToDependencyInfo(SwiftResolvedPin swiftResolved, String projectDirectory) {
        DependencyInfo d = new DependencyInfo();
        d.setDependencyFile(Paths.get(projectDirectory, getResolvedFileName()).toString());
        // Uses repositoryURL and falls back to location when it is empty; the next line likewise
        // prefers packageName over identity.
        String url = urlCleaner(!swiftResolved.getRepositoryURL().isEmpty() ? swiftResolved.getRepositoryURL() : swiftResolved.getLocation());
        d.setArtifactId(!swiftResolved.getPackageName().isEmpty() ? swiftResolved.getPackageName() : swiftResolved.getIdentity());
        d.setCommit(swiftResolved.getState().getRevision());
        d.setVersion(swiftResolved.getState().getVersion());
        d.setDependencyType(DependencyType.SWIFT);
        d.setGroupId(url);
        // Each SHA setter is called only when its input is non-empty: version for additionalSha1,
        // commit for sha1.
        if (!d.getVersion().isEmpty()) {
            d.setAdditionalSha1(calculateAdditionalSha1(d));
        }
        if (!d.getCommit().isEmpty()) {
            d.setSha1(calculateSha1(d));
        }
        return d;
    }

    /**
     * Hashes the lower-cased group ID, the lower-cased commit and the enum name SWIFT, joined by
     * underscores; for example, host/org/repo with ABC12 gives the input
     * host/org/repo_abc12_SWIFT. Returns an empty string when either part is null or empty.
     */
    protected String calculateSha1(DependencyInfo d) {
        if (d.getGroupId() == null || d.getGroupId().isEmpty() || d.getCommit() == null || d.getCommit().isEmpty())
            return "";
        return DependencyCalculator.calculateSHA1(
                d.getGroupId().toLowerCase() + "_" + d.getCommit().toLowerCase() + "_" + DependencyType.SWIFT.name());
    }

    /**
     * Same scheme as calculateSha1 with the version in place of the commit; for example,
     * host/org/repo with 1.2.0 gives the input host/org/repo_1.2.0_SWIFT.
     */
    protected String calculateAdditionalSha1(DependencyInfo d) {
        if (d.getGroupId() == null || d.getGroupId().isEmpty() || d.getVersion() == null || d.getVersion().isEmpty())
            return "";
        return DependencyCalculator.calculateSHA1(
                d.getGroupId().toLowerCase() + "_" + d.getVersion().toLowerCase() + "_" + DependencyType.SWIFT.name());
    }

    protected String urlCleaner(String url) {
        // null becomes an empty string, which calculateSha1 and calculateAdditionalSha1 then treat
        // as a missing group ID.
        if (url == null)
            return "";
        url = url.endsWith(".git") ? url.substring(0, url.length() - ".git".length()) : url;
        url = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        url = url.startsWith("git@") ? url.substring("git@".length()) : url;
        int splitIndex = url.indexOf("://");
        if (splitIndex != -1)
            url = url.substring(splitIndex + "://".length());
        return url;
    }

    public void setShowDependenciesParser(ShowDependenciesParser showDependenciesParser) {
        this.showDependenciesParser = showDependenciesParser;
    }

    public void setResolvedParser(ResolvedParser resolvedParser) {
        this.resolvedParser = resolvedParser;
    }

    /**
     * Must be called before parsing for each manifest, because every ScaRes entry added by this
     * class uses this value.
     */
    public void setRootManifest(String rootManifest) {
        this.rootManifest = rootManifest;
    }
}
