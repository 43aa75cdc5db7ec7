package via;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Set;

/**
 * Walks the application folder of a ModuleScanner and adds the class path entries found there (jars
 * and class folders) to the scanner's files.
 */
final class ScannerFileVisitor extends SimpleFileVisitor<Path> {
    private final ModuleScanner scanner;
    private final Set<Path> seen;

    ScannerFileVisitor(ModuleScanner scanner, Set<Path> seen) {
        this.scanner = scanner;
        this.seen = seen;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        // a folder reached again through a link is skipped
        if (!seen.add(dir.toRealPath())) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // getFileName is null for a root path.
        if (dir.getFileName() != null && dir.getFileName().toString().equals("classes")) {
            // A folder named "classes" is added whole, and its inside is not walked, so jars
            // within it are not added on their own.
            scanner.files.add(dir);
            return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        // Lower-cased so ".JAR" and ".War" match too.
        String name = file.getFileName().toString().toLowerCase();
        if (Files.isRegularFile(file) && (name.endsWith(".jar") || name.endsWith(".war"))) {
            scanner.files.add(file);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        // An unreadable entry is passed over and the walk goes on.
        return FileVisitResult.CONTINUE;
    }
}
