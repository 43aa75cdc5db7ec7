package org.lorlerix.utils.engineStats;

import lombok.Getter;

import java.util.Map;

/**
 * A named set of values the engine reports about its run.
 */
@Getter
public class stat {

    private final String name;
    private final Map<String, String> values;

    public stat(String name, Map<String, String> values) {
        this.name = name;
        // Kept as given, not copied, so a null map stays null.
        this.values = values;
    }
}
