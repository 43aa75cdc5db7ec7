/*
 * Value type naming a class inside a jar, compared by class name and by the jar path exactly as
 * given.
 */
package via;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * A class entry within a jar.
 */
public final class JarClassEntry {
    /**
     * - this can be an absolute path or a relative path
     */
    String jarPath;
    private final String className;

    public JarClassEntry(String jarPath, String className) {
        this.jarPath = jarPath;
        this.className = className;
    }

    public final String getClassName() {
        return className;
    }

    /**
     * An absolute "/lib/a.jar" gives "a.jar"; a relative "lib/a.jar" is returned unchanged.
     */
    public final String getJarName() {
        Path path = Paths.get(jarPath);
        if (path.isAbsolute()) {
            return path.getFileName().toString();
        }
        return jarPath;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JarClassEntry that = (JarClassEntry) o;
        // Compares the raw jarPath, so "/x/a.jar" and "/y/a.jar" are different entries even though
        // both give the jar name "a.jar".
        return Objects.equals(className, that.className) && Objects.equals(jarPath, that.jarPath);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(className, jarPath);
    }

    @Override
    public final String toString() {
        return "JarClassEntry{" +
                "jarPath='" + jarPath + '\'' +
                ", className='" + className + '\'' +
                '}';
    }


}
