package org.lorlerix.utils.os.linux;

/**
 * Linux distributions, by the ID of their os-release file.
 */
public enum OSDistributionType {
    ALPINE("alpine"),
    DEBIAN("debian"),
    UBUNTU("ubuntu"),
    CENTOS("centos"),
    RHEL("rhel"),
    FEDORA("fedora"),
    OPENSUSE("opensuse"),
    SLES("sles"),
    /**
     * The ID differs from the constant name, so look distributions up by ID, not valueOf.
     */
    AMAZON("amzn");

    private final String id;

    OSDistributionType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * The distribution of an os-release ID, or null when unknown.
     */
    public static OSDistributionType getOSDistributionTypeById(String id) {
        for (OSDistributionType type : values()) {
            // Case-insensitive, e.g. "Ubuntu" gives UBUNTU; a null id matches nothing and yields
            // null.
            if (type.id.equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }
}
