package org.lorlerix.agent.dependency.resolver.nuget;

import java.io.File;

import org.lorlerix.agent.dependency.resolver.nuget.model.assets.ProjectAssets;
import org.lorlerix.utils.files.FilesUtils;

/**
 * Reads NuGet's obj/project.assets.json.
 */
public class NugetParser {

    /**
     * @return the parsed assets file, or null when it is missing or not valid JSON
     */
    public ProjectAssets parseAssetsJson(String assetsFilePath) {
        // The model classes ignore unknown fields, so only targets, libraries, packageFolders and
        // project are read.
        return FilesUtils.mapFileToClass(new File(assetsFilePath), ProjectAssets.class);
    }
}
