/*
 * Lists a folder's content by Ant-style glob patterns using the plexus DirectoryScanner. The short
 * overload follows no symlinks, ignores case and returns files only. The long overload exposes
 * these switches, and the file-walker variant passes straight to it. A path that is not a folder
 * gives an empty array.
 */
package org.lorlerix.utils.files;

import org.codehaus.plexus.util.DirectoryScanner;
import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Finds the files of a folder that match Ant-style include patterns and none of the exclude
 * patterns. Paths come back relative to the folder.
 */
public class FilesScanner {

    private static final Logger logger = LoggerFactory.getLogger(FilesScanner.class);

    public String[] getDirectoryContent(String scannerBaseDir, String[] includes, String[] excludes) {
        return getDirectoryContent(scannerBaseDir, includes, excludes, false, false, false);
    }

    /**
     * With scanDirectories the matching folders are returned too.
     */
    public String[] getDirectoryContent(String scannerBaseDir, String[] includes, String[] excludes,
                                        boolean followSymlinks, boolean globCaseSensitive, boolean scanDirectories) {
        File baseDir = new File(scannerBaseDir);
        // Checked before scanning, so a missing path or a plain file gives no results instead of a
        // failure inside the scanner.
        if (!baseDir.isDirectory()) {
            logger.debug("{} is not a folder", scannerBaseDir);
            return new String[0];
        }
        DirectoryScanner scanner = new DirectoryScanner();
        scanner.setBasedir(baseDir);
        scanner.setIncludes(includes);
        scanner.setExcludes(excludes);
        scanner.setFollowSymlinks(followSymlinks);
        scanner.setCaseSensitive(globCaseSensitive);
        scanner.scan();
        String[] files = scanner.getIncludedFiles();
        if (scanDirectories) {
            // Folders are appended after the files. The base folder itself can come back as the
            // empty path, which the filter drops.
            files = Stream.concat(Arrays.stream(files), Arrays.stream(scanner.getIncludedDirectories()))
                    .filter(path -> !path.isEmpty()).toArray(String[]::new);
        }
        return files;
    }

    public String[] getDirectoryContentByFileWalker(String scannerBaseDir, String[] includes, String[] excludes,
                                                    boolean followSymlinks, boolean globCaseSensitive,
                                                    boolean scanDirectories, boolean printProgress) {
        return getDirectoryContent(scannerBaseDir, includes, excludes, followSymlinks, globCaseSensitive, scanDirectories);
    }
}
