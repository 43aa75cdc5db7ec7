package org.lorlerix.agent.dependency.resolver.js.pnpm;

import java.util.Map;
import java.util.Set;

import org.lorlerix.utils.Pair;

/**
 * Lockfile v9 splits metadata into "packages" and the dependency graph into "snapshots"; only
 * package loading differs from v6.
 */
public class PnpmParserV9Impl extends PnpmParserV6Impl {

    public PnpmParserV9Impl(String lockDir, Map<String, Object> pnpmYamlData, boolean includeDev) {
        super(lockDir, pnpmYamlData, includeDev);
    }

    @Override
    void parseDeps2info() {
        // Extract the packages section if it exists
        Map<String, Object> packages = (Map<String, Object>) this.pnpmYamlData.get("packages");
        Map<String, Object> snapshots = (Map<String, Object>) this.pnpmYamlData.get("snapshots");

        if (packages != null) {

            for (Map.Entry<String, Object> entry : packages.entrySet()) {
                String packageKey = entry.getKey();
                Map<String, Object> packageData = (Map<String, Object>) entry.getValue();
                // Extract name and version from key (cause name might be an alias for the real dep name/version within the lock)
                Pair<String,String> depKeyPair = parseDepString(packageKey);

                // a version in the package data overrides the one in the key
                String version = (String) packageData.get("version");
                if  (version != null) {
                    // replace version in key with the real version
                    depKeyPair = new Pair<>(depKeyPair.getKey(), version);
                }

                // in case of peer dep, actual dep data resides within the "snapshots" section
                if (snapshots != null) {
                    // When the snapshot key differs only by a peer suffix, the first snapshot
                    // starting with "key(" is used, so which peer variant's children are taken
                    // depends on map iteration order.
                    if (snapshots.get(packageKey) == null) {
                        // take the first match for the key that might be peer dep like: eslint-module-utils@2.8.1(@typescript-eslint/parser@7.18.0)(eslint@8.57.1)
                        // as they exist within "packages" and "snapshot" with the original version (without the peer dep part)
                        for (Map.Entry<String, Object> snapshotsInfo: snapshots.entrySet()) {
                            if (snapshotsInfo.getKey().startsWith(packageKey + "(")) {
                                packageData = (Map<String, Object>) snapshotsInfo.getValue();
                                break;
                            }
                        }
                    } else {
                        packageData = (Map<String, Object>) snapshots.get(packageKey);
                    }
                }

                // Children and the dev and optional flags come from the snapshot when one matched,
                // otherwise from the packages entry.
                Set<String> childKeys = parseChildDeps(packageKey, packageData);
                addDeps2info(packageKey, depKeyPair, packageData, childKeys);
            }
        } else {
            logger.warn("parseDeps2info - didnt find packages section in pnpm lock file");
        }
    }
}
