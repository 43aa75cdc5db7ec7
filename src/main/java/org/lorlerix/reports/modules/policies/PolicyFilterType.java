/*
 * Lists the kinds of library policy filter, each carrying a display name that getName returns.
 * getPolicyType maps a string back to a constant, and isSecurityPolicy picks out the
 * vulnerability-based kinds.
 */
package org.lorlerix.reports.modules.policies;

/**
 * All supported types of policies for libraries.
 */
public enum PolicyFilterType {

    /* --- Static members --- */

    LICENSE("License"),
    RESOURCE_NAME_REGEX("Resource Name Glob Pattern"),
    GAV_REGEX("GAV Glob Pattern"),
    VULNERABILITY_SEVERITY("LibraryVulnerability Severity"),
    VULNERABILITY_SCORE("LibraryVulnerability Score"),
    BUG_SCORE("Bug Score"),
    VERSION_ACTIVITY_SCORE("Version Activity Score"),
    LIBRARY_STALENESS("Library Age"),
    PRIMARY_ATTRIBUTE_VALUE("Primary Attribute Value"),
    PRODUCT("Exists in Product Inventory"),
    LIBRARY_REQUEST_HISTORY("Library Request History"),
    EFFECTIVENESS("LibraryVulnerability Effectiveness");;

    /* --- Members --- */

    private String name;


    /* --- Constructors --- */

    PolicyFilterType(String name) {
        this.name = name;
    }

    /* --- Public methods --- */

    public String getName() {
        return name;
    }

    /**
     * Matches on toString, which this enum does not override, so it compares the constant name,
     * such as "GAV_REGEX", not the display name. An unmatched or null string gives null.
     */
    public static PolicyFilterType getPolicyType(String policyTypeName) {
        for (PolicyFilterType policyType : PolicyFilterType.values()) {
            if (policyType.toString().equals(policyTypeName)) {
                return policyType;
            }
        }
        return null;
    }

    /**
     * True only for VULNERABILITY_SEVERITY, VULNERABILITY_SCORE and EFFECTIVENESS. The argument
     * must not be null, since equals is called on it.
     */
    public static boolean isSecurityPolicy(PolicyFilterType policyFilterType) {
        return policyFilterType.equals(PolicyFilterType.VULNERABILITY_SEVERITY)
                || policyFilterType.equals(PolicyFilterType.VULNERABILITY_SCORE)
                || policyFilterType.equals(PolicyFilterType.EFFECTIVENESS);
    }
}
