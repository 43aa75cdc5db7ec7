/*
 * One engine failure: a name, its FailType and a map of details, stored as given and added to
 * Stats.
 */
package org.lorlerix.utils.engineStats;

import lombok.Getter;

import java.util.Map;

/**
 * A failure of the engine, with its details.
 */
@Getter
public class failures {

    private final String name;
    private final FailType type;
    private final Map<String, Object> args;

    public failures(String name, FailType type, Map<String, Object> args) {
        this.name = name;
        this.type = type;
        this.args = args;
    }
}
