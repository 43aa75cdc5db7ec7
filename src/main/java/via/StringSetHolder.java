/*
 * Holds one mutable, initially empty set of strings in a public final field.
 */
package via;

import java.util.HashSet;
import java.util.Set;

public class StringSetHolder {
    public final Set<String> entries = new HashSet<>();
}
