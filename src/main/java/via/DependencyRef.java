package via;

import lombok.EqualsAndHashCode;

/**
 * A module a script requires, with the folder of the script and the line of the require.
 */
@EqualsAndHashCode
public final class DependencyRef {
    /**
     * All three fields take part in equality, so one module required on two lines gives two
     * distinct refs.
     */
    public final String dependency;
    public final String directory;
    public final int line;

    public DependencyRef(String dependency, String directory, int line) {
        this.dependency = dependency;
        this.directory = directory;
        this.line = line;
    }
}
