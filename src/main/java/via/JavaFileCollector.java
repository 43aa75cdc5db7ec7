/*
 * Walks a directory tree and adds every path whose name ends in ".java", in any letter case, to a
 * caller-supplied set. Directories are tracked by real path in a shared set, so a directory
 * reached a second time, for example through a link, is skipped with its whole subtree.
 */
package via;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

final class JavaFileCollector extends SimpleFileVisitor {
    private HashSet visitedDirs;
    private Set javaFiles;

    JavaFileCollector(HashSet visitedDirs, Set javaFiles) {
        this.visitedDirs = visitedDirs;
        this.javaFiles = javaFiles;
    }

    @Override
    public final FileVisitResult visitFile(Object file, BasicFileAttributes attr) {
        Path p = (Path) file;
        if (p.getFileName().toString().toLowerCase().endsWith(".java")) {
            this.javaFiles.add(p);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public final FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) throws IOException {
        // toRealPath resolves links and may throw IOException, which is passed on to the walk.
        Path path = (Path) dir;
        // skip directories already visited (e.g. reached again through links)
        if (!this.visitedDirs.add(path.toRealPath())) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }
}
