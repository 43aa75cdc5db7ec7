/*
 * Identifies an artifact by its canonical path plus a display name, and carries a mutable set of
 * entry strings that plays no part in equality or hashing.
 */
package via;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ArtifactKey {
    public final Path path;
    public final String name;
    /**
     * Entries are left out of equals and hashCode, and getEntries hands out this live set, not a
     * copy.
     */
    private final Set<String> entries = new HashSet<>();

    public ArtifactKey(Path path) {
        // Both constructors canonicalize the path, so different spellings of one file compare
        // equal; an IOException while doing so is rethrown unchecked.
        this.path = canonicalPath(path);
        // The default name is the canonical file's last path segment, for /libs/a.jar that is
        // a.jar.
        this.name = this.path.toFile().getName();
    }

    public ArtifactKey(Path path, String name) {
        this.path = canonicalPath(path);
        this.name = name;
    }

    private static Path canonicalPath(Path path) {
        try {
        return path.toFile().getCanonicalFile().toPath();
        } catch (IOException e) {
            throw new RuntimeException("Failed getting canonical path for " + path, e);
        }
    }

    public final Set<String> getEntries() {
        return entries;
    }

    public final void addEntry(String entry) {
        this.entries.add(entry);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ArtifactKey that = (ArtifactKey) o;
        return Objects.equals(name, that.name) && Objects.equals(path, that.path);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(name, path);
    }

    @Override
    public final String toString() {
        return name;
    }
}
