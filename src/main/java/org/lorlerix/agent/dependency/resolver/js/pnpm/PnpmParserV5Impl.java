/*
 * Turns a pnpm-lock.yaml file in lockDir into a map from package key to PnpmDependency, plus a set
 * of direct dependency keys. The constructor reads the modules yaml and the virtual store dir. It
 * then loads the lock text, quotes tarball values and maps the YAML with Jackson into
 * PnpmLockYaml. After that it fills in missing names and versions, resolves each package's
 * children, collects the root directs and adds workspaces. These steps run in this order because
 * child resolution looks up names and versions that were filled in earlier. Any exception stops
 * the sequence and sets failedToParse.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.ModulesYaml;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmDependency;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmLockDirectDeps;
import org.lorlerix.agent.dependency.resolver.js.pnpm.dto.PnpmLockYaml;
import org.lorlerix.utils.Pair;
import org.lorlerix.utils.files.FilesUtils;

public class PnpmParserV5Impl extends PnpmParser {

    private final String lockDir;
    /**
     * Becomes true when any step in the constructor throws; state built before the throw is kept,
     * so callers should check isFailedToParse before trusting the results.
     */
    private boolean failedToParse = false;
    /**
     * Keys built by resolveDepKey for root dependencies and for every workspace that resolves,
     * filled from both the top-level and the "." importer sections.
     */
    private final Set<String> directs = new HashSet<>();
    private final String virtualStorePath;
    private final ModulesYaml modulesYaml;
    private PnpmLockYaml pnpmLock;
    /**
     * The map from getDep2Children is used as is: entries are changed in place and workspace
     * entries are added to it.
     */
    private Map<String, PnpmDependency> pnpmPackages;


    public PnpmParserV5Impl(String lockDir) {
        this.modulesYaml = readModulesYaml(lockDir);
        this.virtualStorePath = findVirtualStoreDir(lockDir, modulesYaml);
        this.lockDir = lockDir;
        try {
            String lockPath = Paths.get(lockDir,"pnpm-lock.yaml").toString();
            String lockContent = FilesUtils.readAsString(lockPath);
            // quote tarball values so they are read as plain strings
            lockContent = lockContent.replaceAll("(?m)^(.*[\\{| ]tarball: )([^ ,}]*)(.*)$","$1\"$2\"$3");
            // Instantiate ObjectMapper with YAMLFactory
            ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());

            // Read YAML string and map it to PnpmLock object
            this.pnpmLock = yamlMapper.readValue(lockContent, PnpmLockYaml.class);
            this.pnpmPackages = this.pnpmLock.getDep2Children();
            // Must run before handleDeps2Children, since depsToSet resolves non-semver children
            // through the names and versions of entries in this map.
            extractDepsNames();
            handleDeps2Children();
            handleDirects();
            handleWorkspaces();
        } catch (Exception e) {
            failedToParse = true;
        }
    }

    private void handleDirects() {
        // A null workspace path tells handleLocalLinkDeps that these link: deps belong to the lock
        // root.
        directs.addAll(depsToSet(this.pnpmLock.getAllDirect(), null));
    }

    private void handleWorkspaces() {
        for (Map.Entry<String, PnpmLockDirectDeps> dep: this.pnpmLock.getWorkspaces().entrySet()) {
            logger.info("PnpmLockParser - parsing workspaces from {}", lockDir);
            // The "." importer is the root project, so its deps count as directs and it gets no
            // package entry of its own.
            boolean isMainWorkspace = dep.getKey().equals(".");
            if (isMainWorkspace) {
                directs.addAll(depsToSet(dep.getValue().getAllDirect(), null));
                continue;
            }
            try {
                String wsPathStr = dep.getKey();
                // Resolves to <lockDir>/<workspace key>/package.json, where the workspace name and
                // version are read.
                File wsPath = new File(Paths.get(lockDir, wsPathStr).toString(),"package.json");
                Pair<String, String> wsNameVersion = extractWSNameVersion(wsPath);
                if (wsNameVersion == null) {
                    logger.warn("PnpmLockParser - failed to read name / version from workspace, skipping {}",dep.getKey());
                    continue;
                }
                String wsDepKey = resolveDepKey(wsNameVersion.getKey(), wsNameVersion.getValue());
                directs.add(wsDepKey);
                PnpmDependency workspaceDep = new PnpmDependency(wsNameVersion.getKey(), wsNameVersion.getValue(), wsPath.toString(), dep.getValue().getAllDirect());
                // Passing the workspace path lets link: children be resolved relative to that
                // workspace rather than the root.
                workspaceDep.setChildrenSet(depsToSet(workspaceDep.getAllChildren(), wsPathStr));

                // an existing entry with the same (name@version) key is overridden by the workspace
                pnpmPackages.put(wsDepKey, workspaceDep);
            } catch (NullPointerException npe) {
                logger.warn("PnpmLockParser - could not resolve workspace dependencies from {}", dep.getKey());
            }
        }
    }

    private void extractDepsNames() {
        for (Map.Entry<String, PnpmDependency> dep: this.pnpmPackages.entrySet()) {
            // For example, "/@babel/core/7.0.0" splits at the last slash into ("@babel/core",
            // "7.0.0"); a null result means no usable separator.
            Pair<String, String> depKey = parseDepString(dep.getKey());
            if (depKey == null) {
                logger.warn("PnpmLockParser - Invalid dependency version. Skipping " + dep.getKey());
                continue;
            }
            // Only missing values are filled, so a name or version already present in the lock
            // entry wins over the key.
            if (dep.getValue().getName() == null) {
                dep.getValue().setName(depKey.getKey());
            }
            if (dep.getValue().getVersion() == null) {
                dep.getValue().setVersion(
                        validateVersion(depKey.getValue())
                );
            }
        }
    }

    private void handleDeps2Children() {
        // Iterates over a copy of the entries so the map can change during the loop without a
        // ConcurrentModificationException.
        for (Map.Entry<String, PnpmDependency> dep: new ArrayList<>(this.pnpmPackages.entrySet())) {
            buildSystemPath(dep.getKey(), dep.getValue(), null);
            Map<String, String> childs = dep.getValue().getAllChildren();
            Set<String> depsSet = depsToSet(childs, null);
            dep.getValue().setChildrenSet(depsSet);
        }
    }

    Set<String> depsToSet(Map<String, String> children, String wsPath) {
        Set<String> result = new HashSet<>();
        for (Map.Entry<String, String> d: children.entrySet()) {
            String name = d.getKey();
            String version = d.getValue();
            // A link: child is passed to handleLocalLinkDeps and never becomes a key in the
            // result.
            if (version.startsWith("link:")) {
                handleLocalLinkDeps(name, version, wsPath);
                continue;
            }

            // A non-semver value is treated as a key into the package map, and the child takes
            // that entry's name and version; an unknown key throws a NullPointerException and the
            // child is skipped.
            if (!isSemver(version)) {
                try {
                    PnpmDependency relatedDep = getDeps2info().get(version);
                    name = relatedDep.getName();
                    version = validateVersion(relatedDep.getVersion());
                } catch (NullPointerException npe) {
                    logger.debug("PnpmLockParser - skipping dependency child, unknown version: {} , {}", name, version);
                    continue;
                }
            }
            result.add(resolveDepKey(name, version));
        }
        return result;
    }

    @Override
    public boolean isFailedToParse() { return failedToParse; }

    @Override
    String getVirtualStorePath() { return virtualStorePath; }

    @Override
    ModulesYaml getModulesYaml() {
        return modulesYaml;
    }

    @Override
    public Set<String> getDirects() {
        return directs;
    }

    @Override
    public Map<String, PnpmDependency> getDeps2info() {
        return pnpmPackages;
    }

    @Override
    String validateVersion(String version) {
        return version.split("_")[0];
    }

    @Override
    Pair<String, String> parseDepString(String dep) {
        int beginIndex = dep.startsWith("/") ? 1 : 0;
        int sepIndex = dep.lastIndexOf("/");
        // No slash gives -1 and a leading slash alone gives 0, so keys such as "lodash" or
        // "/lodash" return null.
        if (sepIndex < 1) { return null; }
        return new Pair<>(dep.substring(beginIndex, sepIndex), dep.substring(sepIndex+1));
    }

    @Override
    String getLockDir() {
        return lockDir;
    }
}
