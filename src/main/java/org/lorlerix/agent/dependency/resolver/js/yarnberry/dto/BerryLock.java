package org.lorlerix.agent.dependency.resolver.js.yarnberry.dto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed Yarn Berry lock: each descriptor of a section header mapped to that section.
 */
public class BerryLock {

    /**
     * Keeps lock order. Adding an equal descriptor again replaces its section.
     */
    private final Map<BerryDescriptor, BerrySection> dependencies = new LinkedHashMap<>();

    public void addDescToSection(BerryDescriptor descriptor, BerrySection section) {
        dependencies.put(descriptor, section);
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<BerryDescriptor, BerrySection> getDependencies() {
        return dependencies;
    }
}
