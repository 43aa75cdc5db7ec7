package via;

import com.google.common.collect.Sets;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ClassInfo;
import io.github.classgraph.ScanResult;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class ModuleScanner {

    final Collection<Path> files;
    private final Path root;

    static {
        LoggerFactory.getLogger(ModuleScanner.class);
    }

    /**
     * Creates a new instance for a root directory and a collection of class path entries.
     */
    public ModuleScanner(Path root, Collection<Path> files) {
        this.root = root;
        // Copied into a set, so duplicate class path entries are scanned once.
        this.files = new HashSet<>(files);
    }

    /**
     * Indexes, per class path entry, the resources of the classes whose names match a source file under the root.
     */
    public final PathStringIndex scan2() {
        Set<Path> seen = new HashSet<>();
        ScannerFileVisitor visitor = new ScannerFileVisitor(this, seen);
        try {
            // Symbolic links are followed with unlimited depth; an I/O failure is ignored and the
            // scan goes on with what was visited.
            Files.walkFileTree(root, Sets.newHashSet(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, visitor);
        } catch (IOException ignored) {
        }
        Set<StringHolder> javaFiles = collectModuleNames(); // fully qualified names of the source files
        PathStringIndex index = new PathStringIndex();
        for (Path classPath : this.files) {
            Set<String> names = findMatchingFiles(classPath, javaFiles);
            // Entries with no matching classes get no key in the index.
            if (!names.isEmpty()) index.pathStrings.putAll(classPath, names);
        }
        return index;
    }

    /**
     * For each class in path, if any of the given java sources :: {@code javaFiles} ends with its name,
     * the class resource is added to the reference set.
     */
    private static Set<String> findMatchingFiles(Path classPath, Set<StringHolder> javaFiles) {
        Set<String> matched = new HashSet<>();
        // Each class path entry is scanned on its own; the scan result is closed at block exit.
        try (ScanResult scanResult = new ClassGraph().enableAllInfo().overrideClasspath(classPath.toString()).scan()) {
            for (ClassInfo info : scanResult.getAllClasses()) {
                final StringHolder holder = new StringHolder(info.getName());
                // Matching is a plain suffix test, so "a.B" matches a source named "x.a.B" and
                // also one named "x.aa.B".
                boolean bool = javaFiles.stream().anyMatch(source -> source.value.endsWith(holder.value));
                if (bool) matched.add(info.getResource().getPathRelativeToClasspathElement());
            }
        }
        return matched;
    }

    /**
     * Creates fully qualified names from the source file paths, supposing the file names match the class names.
     */
    private Set<StringHolder> collectModuleNames() {
        Set<Path> files = walkJsFiles();
        Set<StringHolder> javaFiles = new HashSet<>();
        for (Path file : files) {
            String out = file.toString();
            // Only the final ".java" is dropped: "src/a/B.java" becomes "src.a.B".
            if (out.endsWith(".java")) out = out.substring(0, out.lastIndexOf(".java"));
            // This replacement text is an escaped dot, so slashes and backslashes both turn into
            // ".".
            String separator = "\\.";
            String converted = out.replaceAll("[\\\\/]", separator);
            javaFiles.add(new StringHolder(converted));
        }
        return javaFiles;
    }

    /**
     * Collects the source files under the root.
     */
    private Set<Path> walkJsFiles() {
        Set<Path> files = new HashSet<>();
        HashSet<Path> visited = new HashSet<>();
        final JavaFileCollector javaFileCollector = new JavaFileCollector(visited, files);
        try {
            // As in scan2, links are followed and I/O errors leave the set with the files found so
            // far.
            Files.walkFileTree(root, Sets.newHashSet(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, javaFileCollector);
        } catch (IOException ignored) {
        }
        return files;
    }


}
