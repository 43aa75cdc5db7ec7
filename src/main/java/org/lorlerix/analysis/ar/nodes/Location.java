/*
 * Pairs a file path with a position and compares by both, so two locations naming the same place
 * match as set members or map keys.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.Objects;

/**
 * A place in a file where a type is found.
 */
public final class Location {
    private String filepath;
    private Position position;

    /**
     * Leaves both fields null; equals and hashCode accept null in either field.
     */
    public Location() {
    }

    public Location(String filepath, Position position) {
        this.filepath = filepath;
        this.position = position;
    }

    public String getFilepath() {
        return filepath;
    }

    public Position getPosition() {
        return position;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Location)) {
            return false;
        }
        Location that = (Location) o;
        return Objects.equals(filepath, that.filepath) && Objects.equals(position, that.position);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filepath, position);
    }
}
