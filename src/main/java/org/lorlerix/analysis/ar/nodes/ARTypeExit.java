package org.lorlerix.analysis.ar.nodes;

/**
 * The exit of a type, paired with its entry.
 */
public final class ARTypeExit {
    private final ARType type;
    /**
     * Not final, because the entry is built with the exit already made; it is null until setEntry.
     */
    private ARTypeEntry entry;

    public ARTypeExit(ARType type) {
        this.type = type;
    }

    public ARType getType() {
        return type;
    }

    public ARTypeEntry getEntry() {
        return entry;
    }

    public void setEntry(ARTypeEntry entry) {
        this.entry = entry;
    }
}
