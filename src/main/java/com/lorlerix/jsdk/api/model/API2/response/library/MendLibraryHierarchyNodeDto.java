/*
 * One node in a library dependency tree: each node lists its child nodes, which are the same type,
 * so the tree can be any depth. Nothing here stops a node from being reachable from its own
 * dependencies.
 */
package com.lorlerix.jsdk.api.model.API2.response.library;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

import java.util.Collection;

public class MendLibraryHierarchyNodeDto extends MendEntityDto {
    private static final long serialVersionUID = -1618366140176790708L;
    private Collection<MendLibraryHierarchyNodeDto> dependencies;

    public Collection<MendLibraryHierarchyNodeDto> getDependencies() {
        return this.dependencies;
    }

    public void setDependencies(final Collection<MendLibraryHierarchyNodeDto> dependencies) {
        this.dependencies = dependencies;
    }
}
