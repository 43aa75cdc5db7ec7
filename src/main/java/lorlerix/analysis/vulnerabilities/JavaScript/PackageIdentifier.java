package lorlerix.analysis.vulnerabilities.JavaScript;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;

/**
 * An npm package by name and version, with the folder it is installed in.
 */
@Getter
@AllArgsConstructor
@EqualsAndHashCode
public final class PackageIdentifier {
    private final String name;
    private final String version;
    private final String path;

    @Override
    public String toString() {
        // Prints without the path, so two installs of one version print alike yet are not equal.
        return name + "@" + version;
    }
}
