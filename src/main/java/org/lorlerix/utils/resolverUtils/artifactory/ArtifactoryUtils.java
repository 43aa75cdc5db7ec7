/*
 * Reads repository structure from an Artifactory server through the jfrog client. One method
 * expands a virtual repository into its local members. The other walks a folder tree depth-first
 * and keeps the files whose paths pass the include and exclude matchers. Errors inside the walk
 * are logged per child, and the walk goes on.
 */
package org.lorlerix.utils.resolverUtils.artifactory;

import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jfrog.artifactory.client.Artifactory;
import org.jfrog.artifactory.client.RepositoryHandle;
import org.jfrog.artifactory.client.model.File;
import org.jfrog.artifactory.client.model.Folder;
import org.jfrog.artifactory.client.model.Item;
import org.jfrog.artifactory.client.model.LightweightRepository;
import org.jfrog.artifactory.client.model.Repository;
import org.jfrog.artifactory.client.model.RepositoryType;
import org.jfrog.artifactory.client.model.VirtualRepository;
import org.jfrog.artifactory.client.model.impl.RepositoryTypeImpl;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Walks Artifactory repositories through the Artifactory client.
 */
public class ArtifactoryUtils {

    private static final Logger logger = LoggerFactory.getLogger(ArtifactoryUtils.class);

    private ArtifactoryUtils() {
    }

    /**
     * @return the local repositories a virtual repository aggregates, in its order
     */
    public static Collection<RepositoryHandle> getVirtualRepositoryIncludedLocalRepositories(Artifactory artifactory, LightweightRepository virtualRepo) {
        Collection<RepositoryHandle> localRepositories = new LinkedList<>();
        Repository repository = artifactory.repository(virtualRepo.getKey()).get();
        // Precondition: the key must name a virtual repository, or the cast throws
        // ClassCastException.
        for (String key : ((VirtualRepository) repository).getRepositories()) {
            RepositoryHandle handle = artifactory.repository(key);
            // Each member is fetched again to read its class; members of any class other than
            // LOCAL are left out.
            RepositoryType type = handle.get().getRclass();
            if (type == RepositoryTypeImpl.LOCAL) {
                localRepositories.add(handle);
            }
        }
        return localRepositories;
    }

    /**
     * Adds to files the files under the folder item whose path (from the repository's root) an
     * include matches and no exclude does, descending into its folders.
     */
    public static void getArtifactoryFilesFromRepo(Artifactory artifactory, Item item, List<File> files, String path, String repoKey,
                                                   List<PathMatcher> includes, List<PathMatcher> excludes) {
        if (!(item instanceof Folder)) {
            return;
        }
        for (Item child : ((Folder) item).getChildren()) {
            // A leading slash is stripped from the child URI and exactly one slash joins it to the
            // path, e.g. path "libs" and URI "/a.jar" give "libs/a.jar".
            String childPath = (path.endsWith("/") ? path : path + "/") + child.getUri().replaceFirst("^/", "");
            try {
                if (child.isFolder()) {
                    // Folders are fetched again to get an item with its children and are then
                    // walked; folders themselves are never tested against the matchers.
                    getArtifactoryFilesFromRepo(artifactory, artifactory.repository(repoKey).folder(childPath).info(), files,
                            childPath, repoKey, includes, excludes);
                } else if (matches(childPath, includes) && !matches(childPath, excludes)) {
                    // An empty includes list adds no file, and an exclude match always wins over
                    // an include.
                    files.add(artifactory.repository(repoKey).file(childPath).info());
                }
            } catch (Exception e) {
                // A failing child, even a whole subfolder, is only logged, so the collected files
                // may be partial.
                logger.warn("Failed to read '{}' of artifactory repository '{}': {}", childPath, repoKey, e.getMessage());
            }
        }
    }

    private static boolean matches(String path, List<PathMatcher> matchers) {
        return matchers.stream().anyMatch(matcher -> matcher.matches(Paths.get(path)));
    }
}
