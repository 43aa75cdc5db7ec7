/*
 * Base for R resolvers. It fixes the dependency type to R, looks for manifests named DESCRIPTION
 * at any depth, and validates the environment by running Rscript --version. Neither constructor
 * reads any property, and no method here resolves dependencies.
 */
package org.lorlerix.agent.dependency.resolver.r;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.lorlerix.agent.api.model.DependencyType;
import org.lorlerix.agent.dependency.resolver.AbstractDependencyResolver;

/**
 * What R resolvers share: R packages found through their DESCRIPTION files.
 */
public abstract class RAbstractDependencyResolver extends AbstractDependencyResolver {

    private static final String DESCRIPTION = "DESCRIPTION";

    protected RAbstractDependencyResolver() {
    }

    protected RAbstractDependencyResolver(Map<String, Object> properties) {
    }

    @Override
    public DependencyType getDependencyType() {
        return DependencyType.R;
    }

    @Override
    public String getDependencyTypeName() {
        return DependencyType.R.name();
    }

    @Override
    public Collection<String> getExcludesOfManifestScan() {
        return Collections.emptyList();
    }

    @Override
    public String[] getBomPattern() {
        // Matches files named DESCRIPTION in any folder below the scan root.
        return new String[]{"**/" + DESCRIPTION};
    }

    @Override
    public Collection<String> getManifestFiles() {
        return Collections.singletonList(DESCRIPTION);
    }

    @Override
    protected Collection<String> getLanguageExcludes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getSourceFileExtensions() {
        return Collections.singletonList(".R");
    }

    @Override
    public String[] getValidateCommandParams() {
        return new String[]{"Rscript", "--version"};
    }
}
