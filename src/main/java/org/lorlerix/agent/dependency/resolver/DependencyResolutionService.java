package org.lorlerix.agent.dependency.resolver;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;
import org.lorlerix.config.interfaces.EnableDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.files.FilesScanner;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.ScaRes;
import org.slf4j.Logger;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The resolver registry and dispatcher. Every class of this package (and below) annotated with
 * {@link EnableDependencyResolver} is a resolver; it runs when all of its enable flags are true
 * and none of its disable flags is, and is built through its (Map) constructor. For each scanned
 * folder each resolver gets the manifest files that match its patterns, grouped by project folder.
 */
public class DependencyResolutionService {

    private static final Logger logger = LoggerFactory.getLogger(DependencyResolutionService.class);

    private final Map<String, Object> properties;
    private final List<AbstractDependencyResolver> resolvers;

    public DependencyResolutionService(Map<String, Object> properties) {
        this.properties = properties;
        this.resolvers = createResolvers(properties);
    }

    public List<AbstractDependencyResolver> getResolvers() {
        return resolvers;
    }

    static List<Class<?>> findResolverClasses() {
        List<Class<?>> classes = new ArrayList<>();
        // Scans this package and those below it; the scan result is closed afterwards.
        try (ScanResult scan = new ClassGraph().enableAnnotationInfo()
                .acceptPackages(DependencyResolutionService.class.getPackage().getName()).scan()) {
            for (ClassInfo classInfo : scan.getClassesWithAnnotation(EnableDependencyResolver.class.getName())) {
                // Abstract classes, and annotated classes that don't extend the resolver base, are
                // skipped without a message.
                if (!classInfo.isAbstract() && classInfo.extendsSuperclass(AbstractDependencyResolver.class.getName())) {
                    classes.add(classInfo.loadClass());
                }
            }
        }
        // Sorted by full class name, so resolvers run in the same order whatever order the scan
        // finds them.
        classes.sort((a, b) -> a.getName().compareTo(b.getName()));
        return classes;
    }

    private static List<AbstractDependencyResolver> createResolvers(Map<String, Object> properties) {
        List<AbstractDependencyResolver> created = new ArrayList<>();
        for (Class<?> resolverClass : findResolverClasses()) {
            EnableDependencyResolver enable = resolverClass.getAnnotation(EnableDependencyResolver.class);
            if (!isEnabled(enable, properties)) {
                logger.debug("Resolver {} is not enabled", resolverClass.getSimpleName());
                continue;
            }
            try {
                // Each resolver needs a public constructor taking one Map, and gets the whole
                // properties map.
                created.add((AbstractDependencyResolver) resolverClass.getConstructor(Map.class).newInstance(properties));
            } catch (Exception e) {
                // Reflection wraps constructor failures, so the cause is logged. A resolver that
                // fails to build is skipped and the others still load.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                logger.warn("Failed to create the resolver {}: {}", resolverClass.getSimpleName(), cause.toString());
            }
        }
        return created;
    }

    static boolean isEnabled(EnableDependencyResolver enable, Map<String, Object> properties) {
        for (String flag : enable.enableFlags()) {
            // Only Boolean TRUE enables: a missing flag, or the string "true", leaves the resolver
            // off.
            if (!Boolean.TRUE.equals(properties.get(flag))) {
                return false;
            }
        }
        for (String flag : enable.disableFlags()) {
            // Likewise, only Boolean TRUE disables; the string "true" does not.
            if (Boolean.TRUE.equals(properties.get(flag))) {
                return false;
            }
        }
        // A resolver with no flags at all is enabled.
        return true;
    }

    /**
     * Resolves the projects of each folder with each enabled resolver.
     */
    public List<ResolutionResult> resolveDependencies(Collection<String> scanDirs) {
        List<ResolutionResult> results = new ArrayList<>();
        boolean followSymlinks = Boolean.TRUE.equals(properties.get("followSymbolicLinks"));
        boolean globCaseSensitive = Boolean.TRUE.equals(properties.get("case.sensitive.glob"));
        // Only a String[] is used; any other type, such as a List, means no excludes.
        String[] excludes = properties.get("excludes") instanceof String[] ? (String[]) properties.get("excludes") : new String[0];
        FilesScanner filesScanner = new FilesScanner();
        for (String scanDir : scanDirs) {
            // Made absolute, so manifest paths are absolute even for a relative scan folder.
            String projectFolder = Paths.get(scanDir).toAbsolutePath().normalize().toString();
            for (AbstractDependencyResolver resolver : resolvers) {
                // Rebuilt for each resolver, so one resolver's own excludes never hide another's
                // manifests.
                Set<String> manifestExcludes = new LinkedHashSet<>(Arrays.asList(excludes));
                manifestExcludes.addAll(resolver.getExcludesOfManifestScan());
                String[] found = filesScanner.getDirectoryContent(projectFolder, resolver.getBomPattern(),
                        manifestExcludes.toArray(new String[0]), followSymlinks, globCaseSensitive, false);
                if (found.length == 0) {
                    continue;
                }
                // Sorted, with duplicates dropped.
                Set<String> boms = new TreeSet<>();
                for (String bom : found) {
                    // The scanner gives paths relative to the folder; they are joined back into
                    // absolute ones.
                    boms.add(Paths.get(projectFolder, bom).toString());
                }
                logger.info("{} found {} manifest file(s) in {}", resolver.getDependencyTypeName(), boms.size(), projectFolder);
                Map<String, Set<String>> topFolders = resolver.rearrangeTopFolders(boms);
                if (topFolders == null) {
                    topFolders = groupByFolder(boms);
                }
                for (Map.Entry<String, Set<String>> topFolder : topFolders.entrySet()) {
                    // A group that fails gives null and is skipped; the other groups of the folder
                    // still resolve.
                    ResolutionResult result = resolve(resolver, projectFolder, topFolder.getKey(), topFolder.getValue());
                    if (result != null) {
                        results.add(result);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Null when the resolver failed; each manifest counts as a success or a failure in the results.
     */
    private ResolutionResult resolve(AbstractDependencyResolver resolver, String projectFolder, String topFolder, Set<String> boms) {
        ScaRes scaRes = ScaRes.getInstance();
        ResolutionResult result = null;
        try {
            // Any Exception is caught, so one resolver's failure doesn't stop the scan. Errors
            // still propagate.
            result = resolver.resolveDependencies(projectFolder, topFolder, boms);
        } catch (Exception e) {
            logger.warn("{} failed to resolve {}: {}", resolver.getDependencyTypeName(), topFolder, e.toString());
            logger.debug("Resolution failure", e);
        }
        for (String bom : boms) {
            // Each manifest of the group is counted once. A failed call counts all as failures;
            // otherwise those the resolver recorded are failures.
            scaRes.addToTotalMap(result != null && !resolver.getManifestFailures().contains(bom));
        }
        return result;
    }

    /**
     * Each manifest under the folder that holds it.
     */
    private static Map<String, Set<String>> groupByFolder(Set<String> boms) {
        // Keeps the sorted order of the manifests it is given.
        Map<String, Set<String>> topFolders = new LinkedHashMap<>();
        for (String bom : boms) {
            // The parent always exists, since every manifest was joined under the project folder.
            String folder = Paths.get(bom).getParent().toString();
            topFolders.computeIfAbsent(folder, k -> new TreeSet<>()).add(bom);
        }
        return topFolders;
    }
}
