/*
 * Immutable key-value pair whose equals and hashCode compare both parts, so pairs work as map
 * keys.
 */
package org.lorlerix.utils;

import lombok.EqualsAndHashCode;
import lombok.Getter;

@Getter
@EqualsAndHashCode
public class Pair<K, V> {

    private final K key;
    private final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
