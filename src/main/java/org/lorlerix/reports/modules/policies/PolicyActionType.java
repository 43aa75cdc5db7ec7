package org.lorlerix.reports.modules.policies;

/**
 * An enumeration representing different actions a policy can take.
 */
public enum PolicyActionType {

    /* --- Static members --- */
    APPROVE("Approve"),
    REJECT("Reject"),
    REASSIGN("Reassign"),
    CONDITIONS( "Conditions"),
    /**
     * The display text is "Issue", not the constant name.
     */
    CREATE_ISSUE("Issue");

    /* --- Members --- */
    private String value;

    /* --- Constructors --- */
    PolicyActionType(String value) {
        // This text is what toString returns, so it is the form shown to users rather than the
        // constant name.
        this.value = value;
    }

    /* --- Public methods --- */
    @Override
    public String toString() {
        return value;
    }
}
