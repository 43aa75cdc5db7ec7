package org.lorlerix.agent.dependency.resolver.nuget.model.assets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

/**
 * Model of obj/project.assets.json: the packages of each target framework, the libraries with
 * their files, and the folders NuGet extracted them to.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProjectAssets {

    /**
     * The outer key is a target framework. Inner keys are "name/version", the same as the keys of
     * libraries, e.g. "Newtonsoft.Json/13.0.1".
     */
    private Map<String, Map<String, AssetsTarget>> targets;
    private Map<String, AssetsLibrary> libraries;
    private Map<String, Object> packageFolders;
    private Map<String, Object> project;
}
