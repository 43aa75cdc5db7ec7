package org.lorlerix.agent.dependency.resolver.js.yarnberry.dto;

/**
 * The protocols of Yarn Berry descriptors ("name@protocol:range").
 */
public enum BerryProtocol {
    NPM, PATCH, FILE, LINK, PORTAL;

    /**
     * Null when the protocol is not one of these.
     */
    public static BerryProtocol get(String protocol) {
        // Compares against the lowercase toString, so "npm" matches and "NPM" gives null.
        for (BerryProtocol value : values()) {
            if (value.toString().equals(protocol)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Lowercase, as the protocol appears in descriptors.
        return name().toLowerCase();
    }
}
