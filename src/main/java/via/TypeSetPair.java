/*
 * Holds two sets of variable names, included and excluded, storing the given sets without copying
 * them.
 */
package via;

import java.util.Set;

final class TypeSetPair {
    final Set<VariableName2> included, excluded;
    private TypeSetPair(Set<VariableName2> included, Set<VariableName2> excluded) {
        this.included = included;
        this.excluded = excluded;
    }

    TypeSetPair(Set<VariableName2> included, Set<VariableName2> excluded, byte unused) {
        this(included, excluded);
    }
}
