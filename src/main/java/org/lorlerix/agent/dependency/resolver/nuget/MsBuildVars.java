package org.lorlerix.agent.dependency.resolver.nuget;

import lombok.Data;

/**
 * MSBuild properties of a .csproj that tell where its build output goes.
 */
@Data
public class MsBuildVars {

    /**
     * Null when the .csproj has no OutDir or OutputPath, or cannot be read. It may still hold
     * $(...) variables.
     */
    private String outDir;
}
