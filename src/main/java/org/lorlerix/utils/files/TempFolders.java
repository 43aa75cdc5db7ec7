package org.lorlerix.utils.files;

/**
 * Names of the temporary folders the resolvers create.
 */
public class TempFolders {

    /**
     * Fixed names, so every run of a resolver gets the same folder name.
     */
    public static final String UNIQUE_PYTHON_TEMP_FOLDER = "LorlerixPython";
    public static final String UNIQUE_ARTIFACTORY_DOCKER_TEMP_FOLDER = "LorlerixArtifactoryDocker";

    private TempFolders() {
    }
}
