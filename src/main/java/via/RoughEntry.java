package via;

import java.util.Objects;
import java.util.Set;

/**
 * An application entry found by the rough analysis, with the names it reaches the vulnerable code through.
 */
public final class RoughEntry {
    private final String name;
    public final Set<String> labels;

    public RoughEntry(String name, Set<String> labels) {
        this.name = name;
        this.labels = labels;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RoughEntry)) return false;
        RoughEntry other = (RoughEntry) o;
        // Equal only when both the name and the labels match, so the same name with other labels
        // counts as a distinct entry in a set.
        return Objects.equals(name, other.name) && Objects.equals(labels, other.labels);
    }

    @Override
    public int hashCode() {
        // If labels changes while the entry sits in a HashSet, the set can no longer find it.
        return Objects.hash(name, labels);
    }
}
