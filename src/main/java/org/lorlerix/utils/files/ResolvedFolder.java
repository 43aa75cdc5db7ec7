package org.lorlerix.utils.files;

import lombok.Getter;

import java.util.Map;
import java.util.Set;

/**
 * A scanned folder and the project folders a resolver found in it, each with its manifest files.
 */
@Getter
public class ResolvedFolder {

    /**
     * Holds the scanned folder path as given.
     */
    private final String originalScanFolder;
    private final Map<String, Set<String>> topFoldersFound;

    /**
     * Keeps the given map itself, so the caller's later changes to it show through the getter.
     */
    public ResolvedFolder(String originalScanFolder, Map<String, Set<String>> topFoldersFound) {
        this.originalScanFolder = originalScanFolder;
        this.topFoldersFound = topFoldersFound;
    }
}
