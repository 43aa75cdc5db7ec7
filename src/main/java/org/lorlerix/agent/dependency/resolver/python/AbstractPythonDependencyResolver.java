/*
 * Base for Python resolvers. resolveDependencies asks the subclass for each manifest's
 * dependencies through collectDependenciesOfResolver and turns every non-empty result into one
 * project mapped to the manifest's folder. It stores the top-level folder before that loop, and
 * processCommandWithLines falls back to it when called with a null folder. The properties
 * constructor sets only the index url and the impact-analysis flag. The other protected fields are
 * not set here.
 */
package org.lorlerix.agent.dependency.resolver.python;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;
import org.lorlerix.modules.ResolutionResult;
import org.lorlerix.termination.FailErrorLevelHandler;
import org.lorlerix.utils.command.Command;

/**
 * What Python resolvers share: each manifest found gives one project, whose dependencies the
 * resolver collects in collectDependenciesOfResolver.
 */
public abstract class AbstractPythonDependencyResolver extends AbstractDependencyResolver {

    private static final String SITE_PACKAGES = "site-packages";

    protected FailErrorLevelHandler failErrorLevelHandler;
    protected boolean resolveHierarchyTree;
    protected boolean resolvePoetryEditablePackages;
    protected boolean isImpactAnalysisEnabled;
    protected String topLevelFolder;
    protected String tempDirPackages;
    protected String tempDirEditablePackages;
    protected String pythonIndexUrl;
    protected final List<String> commandList = new LinkedList<>();

    protected AbstractPythonDependencyResolver() {
    }

    protected AbstractPythonDependencyResolver(Map<String, Object> properties) {
        // A missing python.indexUrl leaves the url null, and a value that is not a String throws
        // ClassCastException here.
        this.pythonIndexUrl = (String) properties.get("python.indexUrl");
        this.isImpactAnalysisEnabled = Boolean.TRUE.equals(properties.get("enableImpactAnalysis"));
    }

    /**
     * @return the dependencies of the given manifest, or null when they could not be resolved
     */
    public abstract Collection<DependencyInfo> collectDependenciesOfResolver(String bomFile);

    public abstract String[] getDefaultBomPattern();

    @Override
    protected ResolutionResult resolveDependencies(String projectFolder, String topLevelFolder, Set<String> bomFiles) {
        // Stored before the loop runs any subclass code, because processCommandWithLines uses this
        // field whenever no folder is given.
        this.topLevelFolder = topLevelFolder;
        Map<AgentProjectInfo, Path> projects = new HashMap<>();
        for (String bomFile : bomFiles) {
            Collection<DependencyInfo> dependencies = collectDependenciesOfResolver(bomFile);
            // Null (unresolved) and empty results are both dropped without any failure record,
            // unlike the NuGet resolver, which records a manifest failure for null.
            if (dependencies != null && !dependencies.isEmpty()) {
                AgentProjectInfo project = new AgentProjectInfo();
                project.getDependencies().addAll(dependencies);
                projects.put(project, Paths.get(bomFile).toAbsolutePath().getParent());
            }
        }
        return new ResolutionResult(projects, getExcludesOfManifestScan(), getDependencyType(), topLevelFolder);
    }

    /**
     * Runs the command in the given folder, or in topLevelFolder when it is null.
     *
     * @return its output lines, empty when it failed
     */
    protected List<String> processCommandWithLines(List<String> command, String folder) {
        // A null folder falls back to topLevelFolder, which is set only once resolveDependencies
        // has started.
        Command cmd = new Command(folder != null ? folder : topLevelFolder, command);
        cmd.setAppendFailure(false);
        // A failed command yields a fresh empty list, so callers cannot tell a failure from a
        // command that printed nothing.
        return cmd.execute() ? cmd.getOutputLines() : new LinkedList<>();
    }

    /**
     * Manifests of packages installed into an environment are not the user's projects.
     */
    protected boolean isExcludedTargetFolder(String file) {
        // Iterates over the path's name elements, so only a whole segment matches:
        // "/venv/lib/site-packages/x/setup.py" is excluded, but "/src/my-site-packages/setup.py"
        // is not.
        for (Path part : Paths.get(file)) {
            if (SITE_PACKAGES.equals(part.toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] getBomPattern() {
        // Subclasses supply the pattern through getDefaultBomPattern.
        return getDefaultBomPattern();
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.PYTHON;
    }

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        return Collections.emptyList();
    }

    @Override
    protected Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getSourceFileExtensions() {
        return Collections.singletonList(".py");
    }

    @Override
    public String[] getValidateCommandParams() {
        return new String[]{"python3", "--version"};
    }

    @Override
    protected Map<String, Set<String>> rearrangeTopFolders(Set<String> allBoms) {
        return null;
    }
}
