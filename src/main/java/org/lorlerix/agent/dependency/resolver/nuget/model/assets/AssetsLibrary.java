package org.lorlerix.agent.dependency.resolver.nuget.model.assets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Data;

/**
 * A library of project.assets.json: "package" or "project", its folder under the package folders
 * (or the referenced .csproj) and its files.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetsLibrary {

    private String type;
    private String path;
    /**
     * Null, not empty, when the entry has no files key.
     */
    private List<String> files;
}
