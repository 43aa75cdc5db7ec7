/*
 * Lists each request kind together with the string used to identify it. Every constant stores that
 * string once, in its constructor. toString returns the string instead of the constant name, so
 * concatenation or formatting yields, for example, "getProjectInventory" rather than
 * GET_PROJECT_INVENTORY.
 */
package com.lorlerix.jsdk.api.model.request.common;

/**
 * The strings do not always follow the constant names, so derive a string only through
 * getRequestType. Enum.valueOf still matches constant names, not these strings.
 */
public enum ApiRequestType {
    TOGGLE_ACCOUNT_ACTIVITY("toggleAccountActivity"),
    GET_ORGANIZATION_PRODUCT_VITALS("getOrganizationProductVitals"),
    GET_ORGANIZATION_PROJECT_VITALS("getOrganizationProjectVitals"),
    GET_ORGANIZATION_PRODUCT_TAGS("getOrganizationProductTags"),
    GET_ORGANIZATION_PROJECT_TAGS("getOrganizationProjectTags"),
    GET_ORGANIZATION_ALERTS_BY_TYPE("getOrganizationAlertsByType"),
    GET_ORGANIZATION_ALERTS("getOrganizationAlerts"),
    GET_PRODUCT_ALERTS_BY_TYPE("getProductAlertsByType"),
    /**
     * This string also belongs to GET_PROJECTS_ALERTS_BY_TYPE, so looking up a constant by string
     * can match two entries; the first match depends on declaration order.
     */
    GET_PROJECT_ALERTS_BY_TYPE("getProjectAlertsByType"),
    GET_PRODUCT_IGNORED_ALERTS("getProductIgnoredAlerts"),
    GET_PROJECT_IGNORED_ALERTS("getProjectIgnoredAlerts"),
    CREATE_ORGANIZATION("createOrganization"),
    CREATE_PROJECT("createProject"),
    CREATE_PRODUCT("createProduct"),
    GET_PROJECT_LIBRARIES_INFO("getProjectLibrariesInfo"),
    GET_ALL_PRODUCTS("getAllProducts"),
    GET_ALL_PROJECTS("getAllProjects"),
    /**
     * Here the name ends in REQUEST while the string is "getProductAlerts"; both follow different
     * patterns.
     */
    PRODUCT_ALERTS_REQUEST("getProductAlerts"),
    GET_PRODUCT_PROJECT_VITALS("getProductProjectVitals"),
    GET_DIRECT_DEPENDENCY_VERSION("getDirectDependencyVersion"),
    /**
     * The string ends in "Request", unlike most others, and must be kept as written if it is
     * changed only through this constant.
     */
    GET_PROJECT_SUGGESTED_FIXES("getProjectSuggestedFixesRequest"),
    GET_PROJECT_VITALS("getProjectVitals"),
    GET_PROJECT_HIERARCHY("getProjectHierarchy"),
    HAS_BLOCK_POLICY("hasBlockPolicy"),
    GET_REQUEST_STATE("getRequestState"),
    GET_PROJECT_LICENSES("getProjectLicenses"),
    GET_ENTITIES_BY_ATTRIBUTE_AND_ENTITY_TYPE("getEntitiesByAttributeAndEntityType"),
    GET_ATTRIBUTES_BY_ENTITY("getAttributesByEntity"),
    GET_COMPONENTS_STATS("getComponentsStats"),
    GET_PROJECT_LIBRARY_DEPENDENCIES("getProjectLibraryDependencies"),
    GET_LIBRARY_VULNERABILITIES("getLibraryVulnerabilities"),
    GET_AGGREGATED_LIBRARY_DETAILS("getAggregatedLibraryDetails"),
    GET_LIBRARIES_VULNERABILITIES("getLibrariesVulnerabilities"),
    GET_VULNERABILITY_PROFILE_RVI("getVulnerabilityProfileRviDto"),
    GET_VULNERABILITY_PROFILES("getVulnerabilityProfiles"),
    GET_USER("getUser"),
    GET_PROJECT_POLICIES("getProjectPolicies"),
    GET_PRODUCT_POLICIES("getProductPolicies"),
    GET_ORG_POLICIES("getOrganizationPolicies"),
    /**
     * Shares "getProjectAlertsByType" with GET_PROJECT_ALERTS_BY_TYPE; the two constants stay
     * distinct values even though their strings and toString output are equal.
     */
    GET_PROJECTS_ALERTS_BY_TYPE("getProjectAlertsByType"),
    GET_CHANGES_REPORT("getChangesReport"),
    GET_LIBRARY_INFO("getLibraryInfo"),
    GET_PROJECT_DIRECT_DEPENDENCIES("getProjectDirectDependencies"),
    GET_ORGANIZATION("getOrganization"),
    UPDATE_SYSTEM_SETTING_RULE("updateSystemSettingRule"),
    MARK_ORGANIZATION_FOR_DELETION("markOrganizationForDeletion"),
    FETCH_PROJECT_POLICY_ISSUES("fetchProjectPolicyIssues"),
    /**
     * The name says modified projects but the string is "getOrganizationLastModifiedProjects", a
     * case where name and string differ.
     */
    GET_MODIFIED_PROJECTS("getOrganizationLastModifiedProjects"),
    GET_POLICY_MATCHES_CONFIGURATION("getPolicyMatchesConfiguration"),
    GET_ORGANIZATION_EFFECTIVE_USAGE_ANALYSIS("getOrganizationEffectiveUsageAnalysis"),
    GET_SERVER_CAPABILITIES("getServerCapabilities"),
    UPDATE_EXTERNAL_INTEGRATION_ISSUES_REQUEST("updateExternalIntegrationIssues"),
    SET_ALERTS_STATUS("setAlertsStatus"),
    GET_PROJECT_LAST_MODIFICATION("getProjectLastModification"),
    GET_CAPABILITY_STATE("getCapabilityState"),
    GET_PROJECT_INVENTORY("getProjectInventory"),
    GET_PROJECT_CUSTOMER_ATTRIBUTE_VALUES("getProjectCustomAttributeValues"),
    GET_PROJECT_SECURITY_ALERTS_BY_LIBRARY_REPORT("getProjectSecurityAlertsByLibraryReport"),
    GET_INTEGRATION_ACTIVATION_TOKEN("getIntegrationActivationToken"),
    GET_ORGANIZATION_CAPABILITIES("getOrganizationCapabilities"),
    GET_ORGANIZATION_ENTITLEMENTS("getOrganizationEntitlements");

    /**
     * Set only by the constructor and has no setter, so each constant keeps the string it was
     * declared with.
     */
    private String requestType;

    ApiRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestType() {
        return requestType;
    }

    /**
     * Overriding toString with the request string means logs and string building show the string
     * form, while name() still returns the constant identifier.
     */
    @Override
    public String toString() {
        return getRequestType();
    }
}
