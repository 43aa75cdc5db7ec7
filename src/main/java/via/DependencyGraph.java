package via;

import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.lorlerix.agent.api.model.DependencyInfo;

/**
 * This class traverses the DependencyInfo to create a mapping of physical files
 * nodes and their containing graphs.
 */
public class DependencyGraph {

  /**
   * Per file path, records whether each searched text was present, so repeat searches skip
   * reading.
   */
  private Map<String, Map<String, Boolean>> fileContainsCache = new ConcurrentHashMap<>();
  /**
   * Keyed by canonical path, while the contains cache uses the walked path.
   */
  private Map<String, String> fileContents = new ConcurrentHashMap<>();
  public Map<String, DependencyInfo> dependencyInfoByArtifact = new HashMap<>();
  /**
   * Public cache whose population happens outside this class.
   */
  public final Map<Set<String>, Pair2<Set<String>, Map<String, Set<String>>>> cachedResults = new HashMap<>();

  public static File toCanonicalFile(String sourcePath) throws IOException {
    return new File(sourcePath).getCanonicalFile();
  }

  /**
   * Deep copy using Gson.
   */
  public static List<DependencyInfo> deepCopy(Collection<DependencyInfo> dependencyInfos) {
    Gson g = new Gson();
    List<DependencyInfo> copy = new LinkedList<>();
    for (DependencyInfo di : dependencyInfos) {
      String serialised = g.toJson(di);
      copy.add(g.fromJson(serialised, DependencyInfo.class));
    }
    return copy;
  }

  private static boolean isJsonOrDotFile(Path file) {
    final var filetype = FilenameUtils.getExtension(file.toString()).toLowerCase();
    return Lists.newArrayList("dot", "json").contains(filetype);
  }

  /**
   * Searches for .dot and .json files containing the specified text in a given
   * directory. The search can be restricted to specific file names.
   *
   * @param pathToLookAt The directory path to search within.
   * @param fileTypes    A set of file names to search for. An empty set
   *                     includes all files.
   * @param text         The text to search for within files.
   * @return A set of file paths that contain the specified text and match the file
   *         names.
   * @throws IOException      If the directory can't be walked.
   * @throws RuntimeException If there is an error reading the file content.
   */
  public final Set<String> findFilesContaining(String pathToLookAt, Set<String> fileTypes, String text)
      throws IOException {

    Set<String> paths = ConcurrentHashMap.newKeySet();

    // An empty name set disables name filtering.
    Boolean doTypesFilter = !fileTypes.isEmpty();

    try (final var stream = Files.walk(Paths.get(pathToLookAt))) {

      final Stream<Path> streamToFilter = stream
          .filter(Files::isRegularFile)
          .filter(DependencyGraph::isJsonOrDotFile)
          .filter(file -> !doTypesFilter || fileTypes.contains(file.toFile().getName()))
          .parallel();

      streamToFilter.forEach(
        (file) -> {
          // A cached answer for this text skips the file read.
          if (fileContainsCache.containsKey(file.toString()) &&
              fileContainsCache.get(file.toString()).containsKey(text)) {
            if (fileContainsCache.get(file.toString()).get(text)) {
              paths.add(file.toString());
            }
            return;
          }
          try {
            final var path = file.toFile().getCanonicalPath();

            // Check-then-put is not atomic; two threads may both read a file, which only repeats
            // work.
            if (!fileContents.containsKey(path)) {
              fileContents.put(path, String.join(System.lineSeparator(), Files.readAllLines(file)));
            }
            final var fileContent = fileContents.get(path);
            /*
            fileContainsCache maps each file path to whether the file contains each
            text searched for
             */
            if (!fileContainsCache.containsKey(file.toString())) {
              // The inner HashMap is not thread safe; only the thread handling this file writes to
              // it during one call.
              fileContainsCache.put(file.toString(), new HashMap<>());
            }

            if (fileContent.contains(text)) {
              paths.add(file.toString());
              fileContainsCache.get(file.toString()).put(text, true);
            } else {
              fileContainsCache.get(file.toString()).put(text, false);
            }

          } catch (IOException e) {
            // Wrapped because forEach lambdas cannot throw checked IOException.
            throw new RuntimeException("Failed finding content in file", e);
          }
        });
    }
    return paths;
  }

  public static String joinKeys(Map<String, List<String>> map) {
    return joinPaths(map.keySet());
  }

  /**
   * Join absolute paths to string while skipping duplicates.
   */
  public static String joinPaths(Set<String> paths) {
    final StringBuilder sb = new StringBuilder();
    final Set<String> seen = new HashSet<>();
    paths.forEach(sysPath -> {
      var file = new File(sysPath);
      if (seen.add(file.getAbsolutePath())) {
        sb.append(file.getAbsolutePath()).append(File.pathSeparatorChar);
      }
    });
    return sb.toString();
  }

  /**
   * Index the dependency infos and their children by sha-1 and additional sha-1.
   */
  public final Map<String, List<DependencyInfo>> indexBySha1(Collection<DependencyInfo> dependencyInfos) {
    Map<String, List<DependencyInfo>> index = new HashMap<>();
    indexBySha1Recursive(dependencyInfos, index);
    return index;
  }

  private void indexBySha1Recursive(Collection<DependencyInfo> dependencyInfos,
      Map<String, List<DependencyInfo>> index) {
    for (DependencyInfo di : dependencyInfos) {
      // Entries go under both sha-1 values, so one dependency can appear in two lists, and a null
      // hash becomes a key.
      addToIndex(index, di, di.getSha1());
      addToIndex(index, di, di.getAdditionalSha1());
      Collection<DependencyInfo> children = di.getChildren();
      for (DependencyInfo child : children) {
        indexBySha1Recursive(Collections.singleton(child), index);
      }
    }
  }

  /**
   * Index the child dependency infos by their full content hash.
   */
  public final void indexByFullHash(Collection<DependencyInfo> dependencyInfos,
      Map<String, List<DependencyInfo>> index) {
    for (DependencyInfo di : dependencyInfos) {
      String fullHash = di.getFullHash();
      if (fullHash != null) {
        addToIndex(index, di, fullHash);
      }
      for (DependencyInfo child : di.getChildren()) {
        indexByFullHash(Collections.singleton(child), index);
      }
    }
  }

  private static void addToIndex(Map<String, List<DependencyInfo>> index, DependencyInfo di, String sha1) {
    index.putIfAbsent(sha1, new LinkedList<>());
    index.get(sha1).add(di);
  }

  /**
   * Resets the artifact lookup, then maps each non-empty system path to its ancestors' paths,
   * nearest last.
   */
  public final Map<String, List<String>> mapPathsToParents(Collection<DependencyInfo> dependencyInfos) {
    dependencyInfoByArtifact = new HashMap<>();
    Map<String, List<String>> index = new HashMap<>();
    Collection<DependencyInfo> visited = new HashSet<>();
    collectPaths(new LinkedList<>(), visited, dependencyInfos, index);
    return index;
  }

  private void collectPaths(List<String> path, Collection<DependencyInfo> visited,
      Collection<DependencyInfo> dependencyInfos, Map<String, List<String>> index) {
    if (dependencyInfos.size() == 0) {
      return;
    }
    // Marking the whole level visited first stops siblings and cycles from being walked again.
    visited.addAll(dependencyInfos);
    for (DependencyInfo di : dependencyInfos) {

      var sysPath = di.getSystemPath();
      if (sysPath != null && !"".equals(sysPath)) {
        index.put(sysPath, new LinkedList<>(path));

        if (di.getArtifactId() != null) {
          dependencyInfoByArtifact.put(di.getArtifactId(), di);
        }
      }

      for (DependencyInfo child : di.getChildren()) {
        if (visited.contains(child)) {
          continue;
        }
        // Pushed before recursion and popped after, so the path stays equal to the current
        // ancestor chain.
        path.add(di.getSystemPath());
        collectPaths(path, visited, Collections.singleton(child), index);
        path.remove(path.size() - 1);
      }
    }
  }
}
