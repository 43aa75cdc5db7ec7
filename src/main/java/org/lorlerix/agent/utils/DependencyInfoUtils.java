/*
 * Helpers over DependencyInfo objects: copying a node without its children, computing additional
 * SHA-1 values, counting and printing dependency trees, comparing version strings and reading
 * analysis inputs. The two tree builders take the same graph: top-level keys, a map from key to
 * child keys and a map from key to DependencyInfo. The full builder expands every path with fresh
 * copies and breaks cycles along the current path. The deduped builder walks level by level and
 * keeps one full occurrence per key. Both use shallowPartialClone, and the printers use
 * countTreeSize over the children lists the builders fill.
 */
package org.lorlerix.agent.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.agent.api.model.AnalysisInputs;
import org.lorlerix.agent.api.model.ChecksumType;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.api.model.VulnerableEntity;
import org.lorlerix.agent.hash.HashCalculator;
import org.lorlerix.utils.logger.LoggerFactory;

import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Tools for DependencyInfo entities
 */

public class DependencyInfoUtils {

    private final static Logger logger = LoggerFactory.getLogger(DependencyInfoUtils.class);


    public static DependencyInfo  shallowPartialClone(DependencyInfo source)
    {
        // The children list is not copied, so the clone starts with whatever children a new
        // DependencyInfo holds, and the tree builders can attach their own.
        DependencyInfo clone = new DependencyInfo();

        clone.setGroupId(source.getGroupId());
        clone.setArtifactId(source.getArtifactId());
        clone.setVersion(source.getVersion());
        clone.setType(source.getType());
        clone.setClassifier(source.getClassifier());
        clone.setScope(source.getScope());
        clone.setSha1(source.getSha1());
        clone.setCommentlessSha1(source.getCommentlessSha1());
        clone.setOtherPlatformSha1(source.getOtherPlatformSha1());
        clone.setAdditionalSha1(source.getAdditionalSha1());
        clone.setSystemPath(source.getSystemPath());
        clone.setOptional(source.isOptional());
        clone.setFilename(source.getFilename());
        clone.setDependencyType(source.getDependencyType());
        clone.setCommit(source.getCommit());
        clone.setDependencyFile(source.getDependencyFile());
        clone.setArchitecture(source.getArchitecture());
        clone.setChecksums(source.getChecksums());
        clone.setLanguageVersion(source.getLanguageVersion());
        clone.setDeduped(source.isDeduped());
        clone.setOsInfo(source.getOsInfo());
        clone.setAnalysisInputs(source.getAnalysisInputs());
        clone.setOptional(source.getOptional());
        clone.setIsModule(source.getIsModule());

        return clone;
    }

    public static String calculateAdditionalSha1(String depName, String version, DependencyType type) {
        String additionalSha1 = null;
        try {
            HashCalculator hashCalculator = new HashCalculator();
            additionalSha1 = hashCalculator.calculateSha1ByNameVersionAndType(depName, version, type);
        } catch (IOException e) {
           logger.debug("Failed to calculate additionalSha1 for : {} - {}, Type: {} ", depName, version, type);
        }
        // Null when hashing fails; the failure is only logged at debug level.
        return additionalSha1;
    }

    public static int countTreeSize(DependencyInfo dependencyInfo) {
        if (dependencyInfo == null) {
            return 0;
        }
        // Counts the node plus every descendant; a null node counts 0. Example: a root with child
        // A, which has one child, and child B gives 1 + (2 + 1) = 4.
        return 1 + countTreeSize(dependencyInfo.getChildren());
    }

    public static int countTreeSize(Collection<DependencyInfo> dependencyInfos) {
        int count = 0;
        // Expects a non-null collection; an empty one counts 0.
        for (DependencyInfo dependency : dependencyInfos) {
            count += countTreeSize(dependency);
        }
        return count;
    }

    public static void calcAndSetAdditionalSha1ForJava(DependencyInfo di) {
        // Returns without change unless group, artifact and version are all present, since the
        // hash is built from these three coordinates.
        if (di == null || StringUtils.isBlank(di.getGroupId()) || StringUtils.isBlank(di.getArtifactId()) ||
                StringUtils.isBlank(di.getVersion())) {
            return;
        }
        HashCalculator hashCalculator = new HashCalculator();                
        try {
            // On success the value is stored both as the additionalSha1 field and as a checksum
            // entry; on IOException neither is set.
            String additionalSha1 = hashCalculator.calculateSha1ByGAVCoordinatesAndType(di.getGroupId(), di.getArtifactId(), di.getVersion(), DependencyType.JAVA);
            di.setAdditionalSha1(additionalSha1);
            di.addChecksum(ChecksumType.ADDITIONAL_SHA1, additionalSha1);
        } catch (IOException e) {
            logger.warn("could not calculate additionalSha1 for {} {} {} ", di.getGroupId(), di.getArtifactId(), di.getVersion());
        }
    }

    public static void printTree(Collection<DependencyInfo> dependencyInfos, int level) {
        // Two spaces per level before the dash, so level 0 gives "-" and level 2 gives "    -".
        StringBuilder prefix = new StringBuilder("-");
        for (int i = 0; i < level; i++) {
            prefix.insert(0, " ");
            prefix.insert(0, " ");
        }
        for (DependencyInfo dep : dependencyInfos) {
            // Each line logs the subtree size, which countTreeSize recomputes by walking the whole
            // subtree below this node.
            logger.info("{} {}:{} {}", prefix.toString(), dep.getArtifactId(), dep.getVersion(), countTreeSize(dep));
            printTree(dep.getChildren(), level + 1);
        }
    }


    public static void  printTreeSorted(Collection<DependencyInfo> dependencyInfos, int level) {
        StringBuilder prefix = new StringBuilder("-");
        for (int i=0; i<level; i++){
            prefix.insert(0, " ");
            prefix.insert(0, " ") ;
        }
        // Sorts a copy, so the caller's collection keeps its order.
        ArrayList<DependencyInfo> dependencyInfosList = new ArrayList<>(dependencyInfos);
        dependencyInfosList.sort(Comparator.comparing(DependencyInfo::getArtifactId));

        for (DependencyInfo d : dependencyInfosList) {
            String v;
            // A blank version falls back to the commit, for dependencies identified by commit
            // rather than version.
            if (StringUtils.isNotBlank(d.getVersion())) {
                 v = d.getVersion();
            }
            else{
                v = d.getCommit();
            }

            if (d.isDeduped()) {
                // Prints to standard output rather than the logger.
                System.out.println(prefix.toString() + " " + d.getArtifactId() + "@" + v + " (deduped)");
            }
            else {
                System.out.println(prefix.toString() + " " + d.getArtifactId() + "@" + v);
            }
            printTreeSorted(d.getChildren(), level+1);
        }
    }

    public static void printModulesToPaths(DependencyInfo dep) {
        if (dep.getAnalysisInputs() != null && dep.getAnalysisInputs().getModulesToPaths() != null) {
            Map<String, String> m2paths = dep.getAnalysisInputs().getModulesToPaths();
            logger.debug("printModulesToPaths - library: {}:{}", dep.getArtifactId(), dep.getVersion());
            m2paths.forEach((module, path) -> logger.debug(" {} -> {}", module, path));
        }
    }

    public static List<DependencyInfo> buildHierarchyTreeFull(Set<String> directDependencies,
                                                               Map<String, Set<String>> dependencyToChildren,
                                                               Map<String, DependencyInfo> dependencyInfos) {
        // Starts with an empty ancestor set, which the recursion fills with the keys on the
        // current path.
        return buildHierarchyTreeFull(directDependencies, dependencyToChildren,
                                      dependencyInfos, new HashSet<>());
    }

    private static List<DependencyInfo> buildHierarchyTreeFull(Set<String> directDependencies,
                                                               Map<String, Set<String>> dependencyToChildren,
                                                               Map<String, DependencyInfo> dependencyInfos,
                                                               Set<String> ancestors) {
        List<DependencyInfo> result = new LinkedList<>();
        for (String directDep : directDependencies) {
            DependencyInfo directDepInfo = dependencyInfos.get(directDep);
            // Keys with no DependencyInfo are dropped along with their subtrees, and a key already
            // on the current path is skipped to break cycles. Example: with A to B and B to A,
            // starting at A gives A with child B, and B gets no child A.
            if (directDepInfo != null && !ancestors.contains(directDep)) {
                // Each occurrence is a fresh copy, so a dependency reached through several parents
                // appears as separate objects with their own children.
                directDepInfo = shallowPartialClone(directDepInfo);
                Set<String> childrenNames = dependencyToChildren.get(directDep);
                if (childrenNames != null && !childrenNames.isEmpty()) {
                    ancestors.add(directDep);
                    List<DependencyInfo> children = buildHierarchyTreeFull(childrenNames, dependencyToChildren,
                            dependencyInfos, ancestors);
                    // Removing the key after the recursion keeps it available to other branches
                    // where it is not an ancestor.
                    ancestors.remove(directDep);
                    directDepInfo.getChildren().addAll(children);
                }
                result.add(directDepInfo);
            }
        }
        return result;
    }

    // Create a dependencies hierarchy tree with no duplications
    public static Collection<DependencyInfo> buildHierarchyTreeDeduped(Set<String> directDependencies,
                                                              Map<String, Set<String>> dependencyToChildren,
                                                              Map<String, DependencyInfo> dependencyInfos) {
        // The dummy node serves as a common parent for the top-level entries; its children list is
        // the result.
        List<LevelNode> currentLevel = new LinkedList<>();
        Set<String> usedDependencies = new HashSet<>();
        DependencyInfo dummy = new DependencyInfo();
        for (String dep : directDependencies) {
            currentLevel.add(new LevelNode(dep, dummy));
        }
        while (!currentLevel.isEmpty()) {
            List<LevelNode> nextLevel = new LinkedList<>();
            // Sorting each level by key, nulls last, fixes which occurrence keeps the full
            // subtree: the first in the shallowest level, alphabetically. List.sort is stable, so
            // equal keys keep their order. Example: top-level B and A, both with child C: C under
            // A stays full and C under B becomes a deduped copy.
            currentLevel.sort(Comparator.comparing(n -> n.key, Comparator.nullsLast(String::compareTo)));
            for (LevelNode ln : currentLevel) {
                String depKey = ln.key;
                DependencyInfo parent = ln.Parent;
                DependencyInfo di = dependencyInfos.get(depKey);
                if (di == null) {
                    continue;
                }
                if (usedDependencies.contains(depKey)) {
                    // Repeat occurrences get a copy marked deduped, and no children are queued for
                    // it, so each key's subtree is expanded once.
                    di = shallowPartialClone(di);
                    di.setDeduped(true);
                    parent.getChildren().add(di);
                } else {
                    usedDependencies.add(depKey);
                    // The first occurrence attaches the instance from dependencyInfos itself, so
                    // that map's object receives the children added at later levels.
                    parent.getChildren().add(di);
                    Set<String> children = dependencyToChildren.get(depKey);
                    if (children != null) {
                        for (String c : children) {
                            nextLevel.add(new LevelNode(c, di));
                        }
                    }
                }
            }
            currentLevel = nextLevel;
        }
        return dummy.getChildren();
    }


    /**
     * 1 if v1 is larger, 2 if v2 is larger, 0 if the strings are equal, -1 if otherwise the same
     */
    public static int versionCompare(String v1, String v2) {
        if (v1.equals(v2)) {
            return 0;
        }

        int v1Len = StringUtils.countMatches(v1, ".");
        int v2Len = StringUtils.countMatches(v2, ".");
        if (v1Len != v2Len) {
            int count = Math.abs(v1Len - v2Len);
            if (v1Len > v2Len) {
                StringBuilder v2Builder = new StringBuilder(v2);
                for (int i = 1; i <= count; i++) {
                    v2Builder.append(".0");
                }
                v2 = v2Builder.toString();
            } else {
                StringBuilder v1Builder = new StringBuilder(v1);
                for (int i = 1; i <= count; i++) {
                    v1Builder.append(".0");
                }
                v1 = v1Builder.toString();
            }
        }
        String[] v1Str = StringUtils.split(v1, ".");
        String[] v2Str = StringUtils.split(v2, ".");

        for (int i = 0; i < v1Str.length; i++) {
            StringBuilder str1 = new StringBuilder();
            StringBuilder str2 = new StringBuilder();
            // Letters become their position in the lowercase alphabet as two digits (a gives 01, z
            // gives 26), digits are kept and other characters dropped.
            for (char c : v1Str[i].toCharArray()) {
                if (Character.isLetter(c)) {
                    int u = c - 96;
                    if (u < 10) {
                        str1.append("0").append(u);
                    } else {
                        str1.append(u);
                    }
                } else if (Character.isDigit(c)) {
                    str1.append(c);
                }
            }
            for (char c : v2Str[i].toCharArray()) {
                if (Character.isLetter(c)) {
                    int u = c - 96;
                    if (u < 10) {
                        str2.append("0").append(u);
                    } else {
                        str2.append(u);
                    }
                } else if (Character.isDigit(c)) {
                    str2.append(c);
                }
            }
            // The leading 1 keeps empty segments parseable and preserves the segment's length.
            // Example: "2b" gives "1202" and "10" gives "110", while "9" gives "19", so 10 ranks
            // above 9.
            v1Str[i] = "1" + str1.toString();
            v2Str[i] = "1" + str2.toString();
            long num1 = Long.parseLong(v1Str[i]);
            long num2 = Long.parseLong(v2Str[i]);
            if (num1 != num2) {
                if (num1 > num2) {
                    return 1;
                }
                return 2;
            }
        }
        // Reached when the strings differ but every segment compares equal, as "1.0" against
        // "1.0.0" after padding.
        return -1;
    }

    public static Map<String, String> pathsOf( final DependencyInfo dep ) {
        AnalysisInputs ai = dep.getAnalysisInputs();
        // An empty map is returned only when there are no analysis inputs; otherwise the inputs'
        // own map is returned as is.
        return ai != null ? ai.getModulesToPaths() : new HashMap<>();
    }

    public static String fallbackName( final DependencyInfo dep ) {
        AnalysisInputs ai = dep.getAnalysisInputs();
        // With analysis inputs the EUA artifact id is used even when it is null; the artifact id
        // is used only without inputs.
        return ai != null ? ai.getEuaArtifactId() : dep.getArtifactId();
    }

    public static boolean isExempt( final DependencyInfo dep ) {
        AnalysisInputs ai = dep.getAnalysisInputs();
        return ai != null && ai.isEmptyDependency();
    }

    public static void recordLocation( final AnalysisLibVulnerability vuln, final String elementPrev, final String elementNew ) {
        // Only when both names are given, the element named elementPrev is replaced by a new
        // element named elementNew, tied to the same vulnerability.
        if ( elementPrev != null && elementNew != null ) {
            vuln.removeElementWithName( elementPrev );
            final VulnerableEntity ve = new VulnerableEntity( elementNew, -1, -1 );
            vuln.addElement( new VulnerableElement( ve, vuln.getVulnerability() ) );
        }
    }

    /**
     * A queued node of the deduped walk: the dependency key and the node it is attached to once
     * processed.
     */
    private static class LevelNode {
        String key;
        DependencyInfo Parent;

        public LevelNode(String key, DependencyInfo parent) {
            this.key = key;
            this.Parent = parent;
        }
    }
}
