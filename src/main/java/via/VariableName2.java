/*
 * Wraps a variable name with value equality on the name, so two instances with the same text work
 * as the same map or set key.
 */
package via;

import java.util.Objects;

public final class VariableName2 {

    private String name;

    public VariableName2(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            VariableName2 that = (VariableName2) o;
            return Objects.equals(this.name, that.name);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The name is hashed directly, so a null name throws NullPointerException here, while
        // equals treats two null names as equal.
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return "VariableName{" + "name='" + this.name + '\'' + '}';
    }
}
