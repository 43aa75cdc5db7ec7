/*
 * Pairs a module path with a library name; Lombok supplies field-based equals and hashCode for map
 * keys.
 */
package via;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public final class ModuleKey {
    final String name;
    final String library;

    public ModuleKey(String name, String library) {
        this.name = name;
        this.library = library;
    }
}
