/*
 * Adapts YarnLockCollector to a Lerna monorepo. The main package.json set comes from the Lerna
 * config and the top folder, and the dependency files it is given are not used.
 */
package org.lorlerix.agent.dependency.resolver.js.lerna;

import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.dependency.resolver.js.lerna.dto.LernaJson;
import org.lorlerix.agent.dependency.resolver.js.yarn.YarnLockCollector;

public class LernaYarnCollector extends YarnLockCollector {

    private final LernaJson lerna;
    private final String folder;

    /**
     * Takes no downloader, unlike the npm Lerna collectors, because the YarnLockCollector
     * constructor takes only the properties map.
     */
    public LernaYarnCollector(Map<String, Object> properties, LernaJson lerna, String topFolder) {
        super(properties);
        this.lerna = lerna;
        folder = topFolder;
    }

    @Override
    protected Set<String> extractMainPackageJsons(Set<String> dependencyFiles) {
        return LernaUtils.extractMainPackageJsons(lerna, folder);
    }
}
