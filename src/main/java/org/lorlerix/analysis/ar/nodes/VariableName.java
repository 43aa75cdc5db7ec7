/*
 * Wraps a variable name with equality by name alone, so equal names collapse as set members or map
 * keys.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Objects;

/**
 * A variable compared by name.
 */
public final class VariableName {
    private final String name;

    public VariableName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Null names compare equal to each other, and hashCode gives both of them 0.
        return o instanceof VariableName && Objects.equals(name, ((VariableName) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "VariableName{name='" + name + "'}";
    }
}
