package via;

import java.io.File;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import lorlerix.analysis.vulnerabilities.JavaScript.PackageIdentifier;

/**
 * Writes the package paths from a project to its vulnerable packages as a DOT graph.
 */
public final class DotGraphBuilder {

    /**
     * Orders paths by their canonical form, so two spellings of one path are equal.
     */
    public static final Comparator<String> canonicalOrder = Comparator.comparing(PathNormalizer::canonicalPathOf);

    /**
     * The project, the modules on the paths to the vulnerable packages, and the vulnerable packages
     * labelled with their vulnerabilities; each module hangs off the project or the package it lies in.
     */
    public String buildDotGraph(File projectFile, List<String> vulnerabilities, List<PackageIdentifier> vulnerablePackages, Set<File> entryModules) {
        String project = PathNormalizer.canonicalPath(projectFile);
        StringBuilder dot = new StringBuilder("digraph \"").append(projectFile.getName()).append("\" {\n");
        dot.append("  \"").append(project).append("\";\n");
        // Sorting by canonical path merges modules that are two spellings of one path and gives
        // the same DOT text on every run.
        Set<String> modules = new TreeSet<>(canonicalOrder);
        modules.addAll(entryModules.stream().map(PathNormalizer::canonicalPath).collect(Collectors.toList()));
        for (String module : modules) {
            String owner = null;
            for (PackageIdentifier vulnerablePackage : vulnerablePackages) {
                String path = PathNormalizer.canonicalPathOf(vulnerablePackage.getPath());
                // The deepest enclosing vulnerable package owns the module, and a package is never
                // its own owner. Example: module /p/n/a/n/b with packages /p/n/a and /p/n/a/n/b
                // gets owner /p/n/a. Path.startsWith compares whole name elements, so /p/n/ab does
                // not lie in /p/n/a.
                if (!module.equals(path) && new File(module).toPath().startsWith(new File(path).toPath())
                        && (owner == null || path.length() > owner.length())) {
                    owner = path;
                }
            }
            // The project gets no edge to itself.
            if (!module.equals(project)) {
                dot.append("  \"").append(owner == null ? project : owner).append("\" -> \"").append(module).append("\";\n");
            }
        }
        // Every vulnerable package carries the same label, all vulnerabilities joined.
        String label = String.join(", ", vulnerabilities);
        for (PackageIdentifier vulnerablePackage : vulnerablePackages) {
            String path = PathNormalizer.canonicalPathOf(vulnerablePackage.getPath());
            dot.append("  \"").append(path).append("\" [label=\"").append(vulnerablePackage).append(": ").append(label).append("\"];\n");
        }
        return dot.append("}\n").toString();
    }
}
