/*
 * Builds the package map and the direct dependency set from pnpm lock data that was already parsed
 * into nested maps. The constructor reads the modules yaml, virtual store dir and default
 * registry. It then runs four steps in order: parseDeps2info fills deps2info from "packages",
 * parseWorkspaces handles "importers", parseDirects reads the top-level sections, and addNonSemver
 * links children that pointed at other package keys. The order matters because workspace and root
 * resolution look up entries in deps2info, and deferred children can only be matched once every
 * package is loaded. includeDev decides whether devDependencies sections are read. Any exception
 * sets failedToParse and keeps whatever was built so far.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.ModulesYaml;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmDependency;
import org.lorlerix.utils.Pair;

public class PnpmParserV6Impl extends PnpmParser {
    ModulesYaml modulesYaml;
    String defaultRegistry;
    Map<String, Object> pnpmYamlData;
    boolean failedToParse = false;
    Set<String> directs = new HashSet<>();
    Map<String, PnpmDependency> deps2info = new HashMap<>();
    // in case a dependency child is mapped as: <depKey> : <nonSemverDepKey>
    // we keep it here and try to remap it once all packages are known
    Map<String, Pair<String, String>> nonSemverDeps = new HashMap<>();
    String virtualStorePath;
    String lockDir;
    boolean includeDev;

    public PnpmParserV6Impl(String lockDir, Map<String, Object> pnpmYamlData, boolean includeDev) {
        this.pnpmYamlData = pnpmYamlData;
        this.lockDir = lockDir;
        this.includeDev = includeDev;
        this.modulesYaml = readModulesYaml(lockDir);
        try {
            virtualStorePath = findVirtualStoreDir(lockDir, modulesYaml);
            // With no modules yaml the registry is ""; a present yaml without registries throws
            // and is caught below as a parse failure.
            this.defaultRegistry = modulesYaml != null ? modulesYaml.getRegistries().getDefaultRegistry() : "";
            // Packages must be loaded first because workspace children and non-semver directs are
            // resolved by looking up deps2info keys.
            parseDeps2info();
            parseWorkspaces();
            parseDirects(pnpmYamlData);
            addNonSemver();
        } catch (Exception e) {
            logger.warn("failed to parse dependencies");
            logger.debug("error - {}", e.getMessage());
            failedToParse = true;
        }
    }

    private void addNonSemver() {
        for (Map.Entry<String, Pair<String, String>> dep: nonSemverDeps.entrySet()) {
            try {
                // The stored raw value is used as a deps2info key, and its resolved name@version
                // key is added to the parent's children set; a missing target or a missing parent
                // throws a NullPointerException and only that child is skipped.
                PnpmDependency relatedDep = getDeps2info().get(dep.getValue().getValue());
                String depKey = resolveDepKey(relatedDep.getName(), relatedDep.getVersion());
                deps2info.get(dep.getValue().getKey()).getChildrenSet().add(depKey);
            } catch (NullPointerException npe) {
                logger.debug("addNonSemver - {}: skipping dependency child, unknown version: {}", dep.getValue().getKey(), dep.getValue().getValue());
            }
        }
    }

    private void parseWorkspaces() {
        Map<String, Object> workspaces = (Map<String, Object>) this.pnpmYamlData.get("importers");

        if (workspaces != null) {
            logger.info("parseWorkspaces - {} workspaces detected", workspaces.size());
            for (Map.Entry<String, Object> entry : workspaces.entrySet()) {
                String wsPath = entry.getKey();
                Map<String, Object> workspace = (Map<String, Object>) entry.getValue();
                // The root importer adds only directs; every other importer becomes its own
                // deps2info entry and a direct.
                if (wsPath.equals(".")) {
                    parseDirects(workspace);
                } else {
                    // Reads name and version from <lockDir>/<importer key>/package.json, and the
                    // importer is skipped if they can't be read.
                    File wsPkgJson = new File(Paths.get(this.lockDir, wsPath).toString(),"package.json");
                    Pair<String, String> wsNameVersion = extractWSNameVersion(wsPkgJson);
                    if (wsNameVersion == null) {
                        logger.warn("parseWorkspaces - failed to read name / version from workspace, skipping " + wsPkgJson);
                        continue;
                    }
                    String wsDepKey = resolveDepKey(wsNameVersion.getKey(), wsNameVersion.getValue());
                    directs.add(wsDepKey);
                    Set<String> wsChilds = new HashSet<>();
                    // Children are merged from every selected section into one set, so a dep
                    // listed in several sections appears once.
                    for (String depSection: getDepSections()) {
                        Map<String, Object> dependencies = (Map<String, Object>) workspace.get(depSection);
                        addWorkspaceChildren(dependencies, wsChilds, wsPath);
                    }

                    // The importer map is passed as package data, so its dev and optional flags
                    // are false unless that map sets them.
                    addDeps2info(wsDepKey, wsNameVersion, workspace, wsChilds, wsPkgJson);
                }
            }
        }
    }

    void addWorkspaceChildren(Map<String, Object> dependencies, Set<String> wsChildren, String wsPath) {
        if (dependencies != null) {
            for (Map.Entry<String, Object> depEntry : dependencies.entrySet()) {
                Map<String, String> dependencyDetails = (Map<String, String>) depEntry.getValue();
                // Entries without a version field are ignored and add no child.
                String version = dependencyDetails.get("version");
                if (version == null) {
                    continue;
                }
                if (version.startsWith("link:")) {
                    handleLocalLinkDeps(depEntry.getKey(), version, wsPath);
                    continue;
                }
                String dep;
                if (!isSemver(version)) {
                    // A non-semver version is a deps2info key; unlike collectRootDeps there is no
                    // name@version fallback, and an unknown key is dropped silently.
                    PnpmDependency pnpmDepInfo = deps2info.get(version);
                    if (pnpmDepInfo == null) {
                        continue;
                    }
                    dep = resolveDepKey(pnpmDepInfo.getName(), pnpmDepInfo.getVersion());
                } else {
                    dep = resolveDepKey(depEntry.getKey(), version);
                }
                wsChildren.add(dep);
            }
        }
    }

    /**
     * Called with both the whole lock map and the "." importer; because directs is a set, a dep
     * listed in both places is kept once.
     */
    void parseDirects(Map<String, Object> depsData) {
        for (String directSection: getDepSections()) {
            Map<String, Object> rootDependencies = (Map<String, Object>) depsData.get(directSection);
            if (rootDependencies != null) {
                Set<String> depsSet = collectRootDeps(rootDependencies);
                directs.addAll(depsSet);
            } else {
                logger.debug("parseDirects - no {} section in this lock", directSection);
            }
        }
    }

    String[] getDepSections() {
        // Only dev-enabled runs add devDependencies; optionalDependencies are always read.
        if (this.includeDev) {
            return new String[]{
                    "dependencies",
                    "devDependencies",
                    "optionalDependencies"
            };
        } else {
            return new String[]{
                    "dependencies",
                    "optionalDependencies"
            };
        }
    }

    void parseDeps2info() {
        // Extract the packages section if it exists
        Map<String, Object> packages = (Map<String, Object>) this.pnpmYamlData.get("packages");

        if (packages != null) {

            for (Map.Entry<String, Object> entry : packages.entrySet()) {
                String packageKey = entry.getKey();
                Map<String, Object> packageData = (Map<String, Object>) entry.getValue();
                // Extract name and version from packageData (not from key)
                Pair<String,String> depKeyPair;
                // Explicit name and version fields in the package data take priority over what the
                // key encodes.
                String name = (String) packageData.get("name");
                String version = (String) packageData.get("version");
                if (name != null && version != null) {
                    depKeyPair = new Pair<>(name, version);
                } else {
                    // Parse name and version from key if data is absent
                    depKeyPair = parseDepString(packageKey);
                }
                // Non-semver children found here are deferred to nonSemverDeps rather than
                // resolved, since their target package may not be loaded yet.
                Set<String> childKeys = parseChildDeps(packageKey, packageData);
                addDeps2info(packageKey, depKeyPair, packageData, childKeys);
            }
        } else {
            logger.warn("parseDeps2info - didnt find packages section in pnpm lock file");
        }
    }

    Set<String> collectRootDeps(Map<String, Object> rootDependencies) {
        Set<String> rootDepsSet = new HashSet<>();
        for (Map.Entry<String, Object> entry: rootDependencies.entrySet()) {
            String rootDep = entry.getKey();
            Map<String, String> dependencyDetails = (Map<String, String>) entry.getValue();
            String version = dependencyDetails.get("version");
            if (version == null) {
                logger.debug("collectRootDeps - skipping dependency with null version: {}", rootDep);
                continue;
            }
            if (version.startsWith("link:")) {
                handleLocalLinkDeps(rootDep, version, null);
                continue;
            }

            String depKey;
            if (!isSemver(version)) {
                // the direct dep is mapped to other dep name@version, we can access its info via the existing pnpmDeps map
                PnpmDependency pnpmDepInfo = deps2info.get(version);
                if (pnpmDepInfo == null) {
                    // search within the existing pnpmDeps
                    pnpmDepInfo = deps2info.get(rootDep + "@" + version);
                }
                if (pnpmDepInfo == null){
                    logger.warn("collectRootDeps - dependency was not resolved: {}", rootDep);
                    continue;
                }
                depKey = resolveDepKey(pnpmDepInfo.getName(), pnpmDepInfo.getVersion());
            } else {
                depKey = resolveDepKey(rootDep, dependencyDetails.get("version"));
            }
            // Guards against resolveDepKey returning null, which logs a warning and leaves the dep
            // out of directs.
            if (depKey != null) {
                rootDepsSet.add(depKey);
            } else {
                logger.warn("collectRootDeps - direct dependency was not resolved: {}", rootDep);
            }
        }
        return rootDepsSet;
    }

    void addDeps2info(String depKey, Pair<String, String> depKeyPair, Map<String, Object> packageData, Set<String> childrenKeys) {
        addDeps2info(depKey, depKeyPair, packageData, childrenKeys, null);
    }

    void addDeps2info(String depKey, Pair<String, String> depKeyPair, Map<String, Object> packageData, Set<String> childrenKeys, File wsPkgJson){
        // A key that parseDepString couldn't split gives a null pair, and the package is left out
        // of deps2info.
        if (depKeyPair == null) {
            logger.warn("addDeps2info - failed to parse dependency key from lock: {}", depKey);
            return;
        }
        PnpmDependency pnpmDep = new PnpmDependency();
        // These values must be Boolean or absent; an absent flag counts as false below.
        Boolean isDev = (Boolean) packageData.get("dev");
        Boolean isOptional = (Boolean) packageData.get("optional");
        pnpmDep.setChildrenSet(childrenKeys);
        pnpmDep.setName(depKeyPair.getKey());
        pnpmDep.setVersion(validateVersion(depKeyPair.getValue()));
        buildSystemPath(depKey, pnpmDep, wsPkgJson);
        pnpmDep.setOptional(isOptional!= null && isOptional);
        pnpmDep.setDev(isDev != null && isDev);
        // A later entry with the same key replaces an earlier one, so a workspace can override a
        // package entry.
        this.deps2info.put(depKey, pnpmDep);
    }

    Set<String> parseChildDeps(String depKey, Map<String, Object> packageData) {
        // Only the "dependencies" section of a package is read for children.
        Map<String, String> dependencies = (Map<String, String>) packageData.get("dependencies");
        if (dependencies == null) {
            return new HashSet<>();
        }
        Set<String> res = new HashSet<>();
        for (Map.Entry<String, String> d: dependencies.entrySet()) {
            String name = d.getKey();
            String version = d.getValue();
            if (!isSemver(version)) {
                // can't find the version, trying to reparse later
                this.nonSemverDeps.put(depKey + "\n" + name, new Pair<>(depKey, version));
            } else {
                res.add(resolveDepKey(name, version));
            }
        }
        return res;
    }

    @Override
    public Set<String> getDirects() {
        return this.directs;
    }

    @Override
    public Map<String, PnpmDependency> getDeps2info() {
        return this.deps2info;
    }

    @Override
    public boolean isFailedToParse() { return this.failedToParse; }

    @Override
    String getVirtualStorePath() {
        return this.virtualStorePath;
    }

    @Override
    String getLockDir() {
        return this.lockDir;
    }

    @Override
    ModulesYaml getModulesYaml() {
        return this.modulesYaml;
    }

    @Override
    String validateVersion(String version) {
        // get rid of the peer dependency part
        return version.split("\\(")[0];
    }

    @Override
    Pair<String, String> parseDepString(String depKey) {
        int beginIndex = depKey.startsWith("/") ? 1 : 0;
        String parsedDepKey = validateVersion(depKey);
        int sepIndex = parsedDepKey.lastIndexOf("@");
        if (sepIndex < 1) { return null; }
        return new Pair<>(depKey.substring(beginIndex, sepIndex), depKey.substring(sepIndex+1));
    }
}
