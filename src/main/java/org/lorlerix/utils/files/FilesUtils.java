/*
 * Reads files into strings, lines, or objects mapped from JSON, TOML or YAML with Jackson, and
 * creates temporary folders and per-folder file listings. Each reader catches any exception, logs
 * it at debug and returns null (an empty list for lines), so callers must check the result. The
 * mappers ignore unknown properties, so a file with extra fields still maps onto the class.
 */
package org.lorlerix.utils.files;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.toml.TomlMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import org.lorlerix.utils.logger.LoggerFactory;
import org.slf4j.Logger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File reading and mapping. Failures are logged and give null (an empty list for lines).
 */
public class FilesUtils {

    private static final Logger logger = LoggerFactory.getLogger(FilesUtils.class);

    private FilesUtils() {
    }

    public static <T> T mapFileToClass(File file, Class<T> clazz) {
        try {
            // A new mapper is built on each call. Unknown fields are skipped rather than failing
            // the read: {"a":1,"b":2} maps onto a class that has only a.
            return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(file, clazz);
        } catch (Exception e) {
            logger.debug("Failed to read {} as {}: {}", file, clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    public static <T> T mapTomlToClass(File file, Class<T> clazz) {
        try {
            TomlMapper mapper = new TomlMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(file, clazz);
        } catch (Exception e) {
            logger.debug("Failed to read {} as {}: {}", file, clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    public static <T> T mapYamlToTypeRef(File file, TypeReference<T> typeReference) {
        try {
            YAMLMapper mapper = new YAMLMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            return mapper.readValue(file, typeReference);
        } catch (Exception e) {
            logger.debug("Failed to read {}: {}", file, e.getMessage());
            return null;
        }
    }

    public static String readAsString(String path) {
        try {
            // Reads the whole file as UTF-8; any failure, a missing file included, gives null.
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.debug("Failed to read {}: {}", path, e.getMessage());
            return null;
        }
    }

    public static List<String> readFileAsList(String path) {
        try {
            // readAllLines throws on bytes that are not valid UTF-8. That lands in the catch and
            // gives an empty list, the same as a missing or empty file.
            return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
        } catch (Exception e) {
            logger.debug("Failed to read {}: {}", path, e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Creates a new folder under the system's temporary folder, named by the prefix and a unique
     * suffix, and returns its path. With deleteOnExit it is removed when the program ends.
     */
    public static String createTmpFolder(boolean deleteOnExit, String prefix) {
        try {
            // The dash separates the prefix from the unique suffix: prefix scan gives a folder
            // such as scan-123456 under java.io.tmpdir.
            File folder = Files.createTempDirectory(prefix + "-").toFile();
            if (deleteOnExit) {
                // Deletion at exit works only if the folder is empty by then, since File.delete
                // does not remove its contents.
                folder.deleteOnExit();
            }
            return folder.getAbsolutePath();
        } catch (Exception e) {
            logger.warn("Failed to create a temporary folder: {}", e.getMessage());
            return null;
        }
    }

    /**
     * For each existing folder, the files in it that match the includes and not the excludes.
     */
    public static Map<File, Collection<String>> fillFilesMap(Collection<String> folders, String[] includes, String[] excludes,
                                                             boolean followSymlinks, boolean globCaseSensitive,
                                                             String failErrorLevel, boolean scanDirectories) {
        Map<File, Collection<String>> folderToFiles = new HashMap<>();
        FilesScanner filesScanner = new FilesScanner();
        for (String folder : folders) {
            File file = new File(folder);
            // Non-folders are warned about and left out, so the map can have fewer entries than
            // the folders given.
            if (!file.isDirectory()) {
                logger.warn("{} is not a folder (failErrorLevel={})", folder, failErrorLevel);
                continue;
            }
            String[] files = filesScanner.getDirectoryContent(folder, includes, excludes, followSymlinks, globCaseSensitive, scanDirectories);
            // Keyed by File, so a folder given twice under the same path gives one entry. The
            // listing is a mutable copy of the array.
            folderToFiles.put(file, new ArrayList<>(Arrays.asList(files)));
        }
        return folderToFiles;
    }
}
