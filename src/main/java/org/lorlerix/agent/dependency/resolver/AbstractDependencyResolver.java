package org.lorlerix.agent.dependency.resolver;

import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.utils.command.Command;
import org.lorlerix.utils.scaResults.ScaRes;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A package manager's resolver: which manifest files it reads and how it turns a project folder
 * into its dependency trees. DependencyResolutionService finds the manifests and calls it.
 */
public abstract class AbstractDependencyResolver {

    protected ScaRes scaRes = ScaRes.getInstance();

    /**
     * Only ever added to, so failures collect across every folder this resolver handles.
     * DependencyResolutionService counts a manifest as failed when it is in here.
     */
    private final Set<String> manifestFailures = new HashSet<>();

    /* --- Abstract methods --- */

    protected abstract ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> bomFiles);

    protected abstract Collection<String> getLanguageExcludes();

    /**
     * Groups the manifest files by the folder of the project they belong to; null groups each
     * manifest under its own folder.
     */
    protected abstract Map<String, Set<String>> rearrangeTopFolders(Set<String> allBoms);

    public abstract Collection<String> getExcludesOfManifestScan();

    public abstract DependencyType getDependencyType();

    public abstract String getDependencyTypeName();

    public abstract Collection<String> getManifestFiles();

    public abstract Collection<String> getSourceFileExtensions();

    public abstract Collection<String> getRecommendationIncludes();

    public abstract String[] getBomPattern();

    public abstract String[] getValidateCommandParams();

    public abstract void recommendationHandler(Set<String> filesSet, Map<String, Object> params);

    /* --- Public methods --- */

    /**
     * Runs the package manager's version command in the folder.
     */
    public boolean isPackageManagerInstalled(String rootDirectory) {
        String[] params = getValidateCommandParams();
        // With no command to run, the package manager counts as installed.
        if (params == null || params.length == 0) {
            return true;
        }
        Command command = new Command(rootDirectory, params);
        command.setPrintOutput(false);
        return command.execute();
    }

    public Set<String> getPackageManagers() {
        // A mutable one-element set holding the type name.
        return new HashSet<>(Collections.singletonList(getDependencyTypeName()));
    }

    /**
     * The manifest files whose resolution failed.
     */
    public Set<String> getManifestFailures() {
        // This is the live set, not a copy, so callers see later failures.
        return manifestFailures;
    }

    /* --- Protected methods --- */

    protected void addManifestFailure(String manifest) {
        manifestFailures.add(manifest);
    }

    /**
     * Puts the patterns under the project's folder, relative to the scanned folder, e.g. project
     * "/scan/app" of "/scan" and "**&#47;*.swift" give "app/**&#47;*.swift". An ignored folder adds
     * "app/FOLDER/**".
     */
    protected Collection<String> normalizeLocalPath(String projectFolder, String topLevelFolder, Collection<String> excludes, String ignoredFolder) {
        String prefix = "";
        Path project = Paths.get(projectFolder).toAbsolutePath().normalize();
        Path top = Paths.get(topLevelFolder).toAbsolutePath().normalize();
        // Only a top folder strictly below the project folder adds a prefix. For example, project
        // "/scan" with top "/scan/app" gives "app/". The same folder or any other gives none.
        if (top.startsWith(project) && !top.equals(project)) {
            // Separators become '/', so a Windows path gives the same pattern.
            prefix = project.relativize(top).toString().replace('\\', '/') + "/";
        }
        // Keeps the input order and drops duplicate patterns.
        Collection<String> normalized = new LinkedHashSet<>();
        for (String exclude : excludes) {
            normalized.add(prefix + exclude);
        }
        // A null ignoredFolder adds nothing.
        if (ignoredFolder != null) {
            normalized.add(prefix + ignoredFolder + "/**");
        }
        return normalized;
    }

    /**
     * Patterns of the files with these extensions in any folder, e.g. ".scala" gives
     * "**&#47;*.scala".
     */
    protected List<String> extensionPattern(Collection<String> extensions) {
        return extensions.stream().map(extension -> "**/*" + extension).collect(Collectors.toCollection(LinkedList::new));
    }
}
