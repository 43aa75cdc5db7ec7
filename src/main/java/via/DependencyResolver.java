/*
 * Maps each target class entry to the concrete classes beneath it in the class hierarchy that sit
 * in other jars named in the given classpath string. Each target is looked up in the repository
 * first under its name, then as a nested class, then by its original name. Its implementors and
 * all transitive subclasses are gathered, and only non-abstract, non-interface types with no
 * implementors are kept. Each kept type becomes a jar/class entry built from its module location.
 * The seenClasses set, shared across calls, makes equal entries resolve to one stored instance.
 */
package via;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

import lorlerix.analysis.utils.ViaLogger;

public final class DependencyResolver {
    private final ClassRepository classRepository;
    /**
     * Holds every entry created over the resolver's lifetime; later calls hand out these instances
     * instead of new equal ones.
     */
    private final Set<JarClassEntry> seenClasses = new HashSet<>();

    public DependencyResolver(ClassRepository classRepository) {
        this.classRepository = classRepository;
    }

    /**
     * A target whose class is found and has a kept type gets a key even if every candidate is then
     * filtered out, leaving an empty set. classpathEntries is matched by substring, not split into
     * entries.
     */
    public final Map<JarClassEntry, Set<JarClassEntry>> resolveDependencies(Collection<JarClassEntry> targetEntries, String classpathEntries) {
        Map<JarClassEntry, Set<JarClassEntry>> resolvedDependencies = new HashMap<>();
       ArtifactLookup artifactLookup = new ArtifactLookup();
        for (JarClassEntry targetEntry : targetEntries) {
            String className = targetEntry.getClassName();
            String innerName = null;
            String normalizedClassName = className;
            SourceNode sourceNode;
            if (innerName != null && !innerName.isEmpty()) {
                normalizedClassName = normalizedClassName + "$" + innerName;
            }
            sourceNode = artifactLookup.findArtifact(classRepository, normalizedClassName);
            // retry as a nested class when the second-to-last segment starts with an uppercase letter
            if (sourceNode == null) {
                String innerClassName = null;
                // Example: "a.b.Outer.Inner" splits into four segments, and "Outer" starts with an
                // uppercase letter, so the nested form tried is "a.b.Outer$Inner". Names with two
                // or fewer segments are not retried.
                List<String> splitClassName = Arrays.stream(normalizedClassName.split("\\.")).collect(Collectors.toList());
                if (splitClassName.size() > 2) {
                    String possibleClassName = splitClassName.get(splitClassName.size() - 2);
                    if (!StringUtils.isEmpty(possibleClassName) && Character.isUpperCase(possibleClassName.charAt(0))) {
                        String removedSegment = splitClassName.get(splitClassName.size() - 1);
                        splitClassName.remove(removedSegment);
                        String truncatedClassName = String.join(".", splitClassName);
                        innerClassName = truncatedClassName + "$" + removedSegment;
                    }
                }
                if (innerClassName != null) {
                    sourceNode = classRepository.lookupClass(TypeReferences.of(LoaderRef.APPLICATION, TypeNames.fromString(innerClassName + "." + innerName)));
                    if (sourceNode == null) {
                        sourceNode = classRepository.lookupClass(TypeReferences.of(LoaderRef.APPLICATION, TypeNames.fromString(innerClassName)));
                    }
                }
            }

            if (sourceNode == null) {
                sourceNode = artifactLookup.findArtifact(classRepository, className);
            }
            if (sourceNode != null) {
                Collection<SourceNode> successors = classRepository.getImplementors(sourceNode.getReference());
                Set<SourceNode> targetDependencies = new HashSet<>(successors);
                targetDependencies.addAll(collectTransitive(sourceNode));
                // Keeps only leaf concrete types: those with no implementors of their own that are
                // neither interfaces nor abstract.
                targetDependencies.stream().filter(dep -> classRepository.getImplementors(dep.getReference()).isEmpty() && !dep.isInterface() && !dep.isAbstract()).forEach(dep -> {
                    resolvedDependencies.putIfAbsent(targetEntry, new HashSet<>());
                    String parseError = null;
                    int firstColon;
                    String jarPath;
                    // Takes the module location text after its first colon, so "file:/libs/a.jar"
                    // yields "/libs/a.jar". A location without a colon, or ending in one, is
                    // logged and the type is skipped.
                    if ((firstColon = (jarPath = ((ModuleOrigin) ((LoadedClass) dep).origin).module.getLocation().toString()).indexOf(":")) != -1 && firstColon != jarPath.length() - 1) {
                        jarPath = jarPath.substring(firstColon + 1);
                    } else {
                        ViaLogger.getInstance().log("wrong format for module entry" + jarPath + ", couldn't be parsed");
                        jarPath = parseError;
                    }
                    if (jarPath != null) {
                        String sourceName;
                        // Converts the internal name to dotted form and drops a leading "L", so
                        // "Lcom/a/B" becomes "com.a.B".
                        if ((sourceName = dep.getName().toString().replace("/", ".")).startsWith("L")) {
                            sourceName = sourceName.substring(1);
                        }

                        JarClassEntry entry = new JarClassEntry(jarPath, sourceName);
                        JarClassEntry seenEntry;
                        // An equal entry resolves to the instance already held in seenClasses, so
                        // callers share one object per jar/class pair.
                        if (seenClasses.contains(entry)) {
                            seenEntry = seenClasses.stream().filter(e -> e.equals(entry)).findFirst().orElse(null);
                        } else {
                            seenClasses.add(entry);
                            seenEntry = entry;
                        }
                        String classJarName = seenEntry.getJarName();
                        // Adds the entry only when its jar file exists, its path occurs in the
                        // classpath string and its jar name differs from the target's, so types
                        // from the target's own jar are excluded.
                        if (ReflectionSupport.fileExists(seenEntry.jarPath) && classpathEntries.contains(seenEntry.jarPath) && !targetEntry.getJarName().equals(classJarName)) {
                            resolvedDependencies.get(targetEntry).add(seenEntry);
                        }
                    }
                });
            }
        }
        return resolvedDependencies;
    }

    /**
     * Walks direct subclasses breadth-first from sourceNode and returns every node reached.
     * sourceNode itself is included only if it is reached again as a subclass.
     */
    private Set<SourceNode> collectTransitive(SourceNode sourceNode) {
        LinkedList<SourceNode> s = new LinkedList<>(classRepository.getDirectSubclasses(sourceNode));
        Set<SourceNode> visited = new HashSet<>();

        while (!s.isEmpty()) {
            SourceNode node = s.poll();
            visited.add(node);
            s.addAll(classRepository.getDirectSubclasses(node));
        }

        return visited;
    }

}
