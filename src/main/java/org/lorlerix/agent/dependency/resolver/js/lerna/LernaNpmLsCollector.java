/*
 * Adapts NpmLsCollector to a Lerna monorepo by changing only which package.json files count as
 * main ones: they come from the Lerna config and the top folder rather than from the scanned
 * dependency files.
 */
package org.lorlerix.agent.dependency.resolver.js.lerna;

import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.dependency.resolver.js.JsDownloader;
import org.lorlerix.agent.dependency.resolver.js.lerna.dto.LernaJson;
import org.lorlerix.agent.dependency.resolver.js.npm.NpmLsCollector;

public class LernaNpmLsCollector extends NpmLsCollector {

    private final LernaJson lerna;
    private final String folder;

    public LernaNpmLsCollector(Map<String, Object> props, JsDownloader downloader, LernaJson lerna, String folder) {
        super(props, downloader);
        this.lerna = lerna;
        this.folder = folder;
    }

    /**
     * The dependencyFiles argument is ignored; the result depends only on the lerna config and
     * folder given at construction.
     */
    @Override
    protected Set<String> extractMainPackageJsons(Set<String> dependencyFiles) {
        return LernaUtils.extractMainPackageJsons(lerna, folder);
    }
}
