/*
 * Walks a file tree and collects the absolute path of every file whose name ends in ".jar",
 * ignoring case, into the owner's files collection. Before entering a directory it resolves the
 * directory's real path and records it in the caller's set. A directory reached a second time
 * through a link is skipped with its whole subtree. The set is passed in by the caller, so it can
 * be shared across several walks.
 */
package via;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;

final class JarFileCollector extends SimpleFileVisitor {
    private HashSet visitedDirs;
    private ModuleScanner owner;

    JarFileCollector(ModuleScanner moduleScanner, HashSet hashSet) {
        this.owner = moduleScanner;
        this.visitedDirs = hashSet;
    }

    @Override
    public final FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
        Path p = (Path) file;
        // The name is lower-cased first, so "LIB.JAR" matches as well as "lib.jar".
        if (p.getFileName().toString().toLowerCase().endsWith(".jar")) {
            this.owner.files.add(p.toAbsolutePath());
        }

        return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        Path p = (Path) dir;

        // toRealPath follows links and can throw IOException, which rethrow passes on without
        // wrapping.
        try {
            // Skip directories already reached through another path
            if (!this.visitedDirs.add(p.toRealPath())) {
                return FileVisitResult.SKIP_SUBTREE;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }

        return FileVisitResult.CONTINUE;
    }

    /**
     * The unchecked cast to T lets a checked exception leave a method that does not declare it.
     * The RuntimeException return type only lets callers write "throw rethrow(e)"; the method
     * never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
