/*
 * Holds path templates for the v2 REST endpoints, each built on one shared prefix. Every %s is a
 * placeholder filled left to right by String.format, as MendCreateUpdateIntegrationRequest.getPath
 * does when it fills INTEGRATIONS with the org token. String.format inserts each value exactly as
 * given, with no URL encoding.
 */
package com.lorlerix.jsdk.api.model.API2.request.common;

public class Api2Paths {
    /**
     * The prefix ends with a slash, so each constant below adds its segment without a leading one.
     */
    private static final String API_V2_PREFIX = "/api/v2.0/";

    // @formatter:off
    // auth
    public static final String LOGIN = API_V2_PREFIX + "login";

    // organization
    public static final String ORGS = API_V2_PREFIX + "orgs";
    /**
     * Formatting with abc gives /api/v2.0/orgs/abc.
     */
    public static final String ORG = API_V2_PREFIX + "orgs/%s";
    public static final String ORG_CAPABILITIES = API_V2_PREFIX + "orgs/%s/capabilities";
    public static final String ORG_PRODUCTS = API_V2_PREFIX + "orgs/%s/products";

    // automation
    public static final String ORG_AUTOMATION = API_V2_PREFIX + "orgs/%s/automation";
    public static final String ORG_AUTOMATION_WORKFLOWS = API_V2_PREFIX + "orgs/%s/automation/workflows";
    /**
     * Two placeholders are filled in order, the org first and then the workflow.
     */
    public static final String ORG_AUTOMATION_WORKFLOW = API_V2_PREFIX + "orgs/%s/automation/workflows/%s";

    // update requests
    public static final String UPDATE_REQUESTS = API_V2_PREFIX + "orgs/%s/updateRequest";
    public static final String UPDATE_REQUEST = API_V2_PREFIX + "orgs/%s/updateRequest/%s";
    public static final String UPDATE_REQUEST_STATUS = API_V2_PREFIX + "orgs/%s/updateRequest/%s/status";

    // product
    public static final String PRODUCT = API_V2_PREFIX + "products/%s";
    public static final String PRODUCT_PROJECTS = API_V2_PREFIX + "products/%s/projects";

    // project
    public static final String PROJECT = API_V2_PREFIX + "projects/%s";
    public static final String PROJECT_VITALS = API_V2_PREFIX + "projects/%s/vitals";
    public static final String PROJECT_SCANS = API_V2_PREFIX + "projects/%s/scans";
    /**
     * The project comes first and then the scan; PROJECT_SCAN_VIOLATIONS keeps the same order.
     */
    public static final String PROJECT_SCAN = API_V2_PREFIX + "projects/%s/scans/%s";
    public static final String PROJECT_SCAN_VIOLATIONS = API_V2_PREFIX + "projects/%s/scans/%s/violations";
    
    public static final String PROJECT_VIOLATIONS = API_V2_PREFIX + "projects/%s/violations";
    public static final String PROJECT_LIBRARIES = API_V2_PREFIX + "projects/%s/libraries";
    public static final String PROJECT_HIERARCHY = API_V2_PREFIX + "projects/%s/hierarchy";
    public static final String PROJECT_LEGAL_ALERTS = API_V2_PREFIX + "projects/%s/alerts/legal";
    public static final String PROJECT_SECURITY_ALERTS = API_V2_PREFIX + "projects/%s/alerts/security";
    public static final String PROJECT_POLICIES = API_V2_PREFIX + "projects/%s/policies";
    public static final String PROJECT_TAGS = API_V2_PREFIX + "projects/%s/tags";
    public static final String PROJECT_LIBRARY = API_V2_PREFIX + "projects/%s/libraries/%s";
    public static final String PROJECT_LIBRARY_LOCATIONS = API_V2_PREFIX + "projects/%s/libraries/%s/locations";
    public static final String PROJECT_LIBRARY_VULNERABILITIES = API_V2_PREFIX + "projects/%s/libraries/%s/vulnerabilities";
    /**
     * Three placeholders are filled in path order: project, then library, then vulnerability.
     */
    public static final String PROJECT_LIBRARY_VULNERABILITY_EFFECTIVE_USAGE = API_V2_PREFIX + "projects/%s/libraries/%s/vulnerabilities/%s/effective";

    public static final String PROJECT_SECURITY_ALERTS_SUGGESTED_FIX_READY = API_V2_PREFIX + "projects/%s/alerts/security/suggestedFixReady/%s";
    /**
     * Three placeholders are filled in path order: project, then root library, then the value
     * after suggestedFix.
     */
    public static final String PROJECT_SECURITY_ALERTS_ROOT_LIBRARY_SUGGESTED = API_V2_PREFIX + "projects/%s/alerts/security/rootLibrary/%s/suggestedFix/%s";

    // Tracked Issues
    public static final String TRACKED_ISSUE = API_V2_PREFIX + "projects/%s/trackedIssues";

    // Integrations
    public static final String INTEGRATIONS = API_V2_PREFIX + "orgs/%s/integrations";
    /**
     * This is the same path as PROJECT_ISSUES_NOT_SUPPORTED without its from query.
     */
    public static final String PROJECT_ISSUES = API_V2_PREFIX + "projects/%s/issues";
    // @formatter:on

    public static final String PROJECT_ISSUES_GENERATE_ASYNC = API_V2_PREFIX + "projects/%s/issues/generateAsync";
    /**
     * This template carries its own query part, so the second argument enters the URL exactly as
     * formatted, without the encoding that getQueryString applies to values.
     */
    public static final String PROJECT_ISSUES_NOT_SUPPORTED = API_V2_PREFIX+"projects/%s/issues?from=%s";

}
