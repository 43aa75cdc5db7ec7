/*
 * Integration tests that drive the API 2.0 client, the deprecated WsApi2 client and the API 3.0
 * client against the local server whose URL comes from ApiServerStandIn.url(). A single login
 * before all tests gets a JWT, and a shared authenticated client built from it is used by almost
 * every test. Each test creates or reads organizations, products, projects, scans, libraries,
 * policies, issues, workflows or integrations, then reads the result back through the same client.
 * Error paths are checked by expecting WsApiException, which is how every failing call shown here
 * surfaces, including rejected credentials, unknown ids and timeouts.
 */
package com.lorlerix.jsdk;

import com.lorlerix.jsdk.api.model.API2.request.automation.MendCreateOrgAutomationWorkflowRequest;
import com.lorlerix.jsdk.api.model.API2.request.automation.MendGetOrgAutomationWorkflowRequest;
import com.lorlerix.jsdk.api.model.API2.request.automation.MendGetOrgAutomationWorkflowsRequest;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseRequest;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2Request;
import com.lorlerix.jsdk.api.model.API2.request.integration.MendCreateUpdateIntegrationRequest;
import com.lorlerix.jsdk.api.model.API2.request.issues.MendProjectCreateAsyncIssueRequest;
import com.lorlerix.jsdk.api.model.API2.request.login.MendLoginRequest;
import com.lorlerix.jsdk.api.model.API2.request.orgs.MendGetOrgCapabilitiesRequest;
import com.lorlerix.jsdk.api.model.API2.request.orgs.MendGetOrgProductsRequest;
import com.lorlerix.jsdk.api.model.API2.request.orgs.MendGetOrgRequest;
import com.lorlerix.jsdk.api.model.API2.request.orgs.MendGetUpdateRequestStatusRequest;
import com.lorlerix.jsdk.api.model.API2.request.orgs.MendGetUserOrgsRequest;
import com.lorlerix.jsdk.api.model.API2.request.products.MendCreateProductRequest;
import com.lorlerix.jsdk.api.model.API2.request.products.MendGetProductProjectsRequest;
import com.lorlerix.jsdk.api.model.API2.request.products.MendGetProductRequest;
import com.lorlerix.jsdk.api.model.API2.request.products.MendRenameProductRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendAddProjectTagRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendCreateProjectPoliciesRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendCreateProjectRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendCreateProjectScanRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendDeleteProjectTagRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectIssuesRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectLibrariesRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectLibraryHierarchyRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectLibraryLocationsRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectLibraryRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectLicenseAlertsRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectPoliciesRequest;
import com.lorlerix.jsdk.api.model.API2.request.projects.MendGetProjectRequest;
import com.lorlerix.jsdk.api.model.API2.request.trackedIssue.MendTrackedIssueStatus;
import com.lorlerix.jsdk.api.model.API2.request.trackedIssue.MendUpdateTrackedIssueRequest;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationActionDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationTriggerDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationWorkflowDetailsDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.MendAutomationWorkflowDto;
import com.lorlerix.jsdk.api.model.API2.response.automation.workflow.summary.MendAutomationWorkflowSummaryDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityTagDto;
import com.lorlerix.jsdk.api.model.API2.response.integration.MendIntegrationDto;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryDto;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryHierarchyNodeDto;
import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryLocationDto;
import com.lorlerix.jsdk.api.model.API2.response.orgs.MendOrgDto;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendLicensePolicyDto;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendLicensePolicyFilterDto;
import com.lorlerix.jsdk.api.model.API2.response.policies.MendPolicyActionDto;
import com.lorlerix.jsdk.api.model.API2.response.policies.issues.FetchProjectPolicyIssuesDto;
import com.lorlerix.jsdk.api.model.API2.response.products.MendProductDto;
import com.lorlerix.jsdk.api.model.API2.response.projects.MendProjectDto;
import com.lorlerix.jsdk.api.model.API2.response.risks.MendLicenseAlertDto;
import com.lorlerix.jsdk.api.model.API2.response.scans.MendScanDto;
import com.lorlerix.jsdk.api.model.API2.response.scans.MendScanType;
import com.lorlerix.jsdk.api.model.API2.response.trackedIssue.MendTrackedIssueDto;
import com.lorlerix.jsdk.api.model.API3.request.common.Api3BaseListRequest;
import com.lorlerix.jsdk.api.model.API3.response.common.Api3ResponseWrapper;
import com.lorlerix.jsdk.api.utils.WsApiException;
import com.lorlerix.jsdk.api2.MendApi2;
import com.lorlerix.jsdk.api2.WsApi2;
import com.lorlerix.jsdk.api3.MendApi3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The API 2.0 and 3.0 jobs of the client, each through MendApi2 / WsApi2 / MendApi3 against the stand-in
 * server (stubs/api-server) with the data of src/test/resources/api-server/data.json.
 */
class MendApi2Test {
    /**
     * Organization id used by most tests; its products, workflows and integrations are created
     * under it, and it is the first of the two organizations the logged-in user sees.
     */
    private static final String ORG = "org-acme";
    /**
     * Organization whose five products p1 to p5 are returned two per page, so it is used only to
     * exercise paging.
     */
    private static final String PAGING_ORG = "org-paging";
    /**
     * Existing project that, according to the library test, holds five libraries and is the target
     * of the policy, tag and issue tests.
     */
    private static final String PROJECT = "project-web";

    /**
     * Set once in login() and read by tests that build their own clients, so login() must run
     * before any test.
     */
    private static String url;
    /**
     * JWT returned by the login call; reused as the bearer token for every authenticated client in
     * this class.
     */
    private static String jwt;
    /**
     * Authenticated client shared by all tests; it carries the JWT and the log context "tests".
     */
    private static MendApi2 api;

    /**
     * Logs in once with a client that has no JWT, then builds the shared client from the token
     * returned in the login response. If login fails, every test in the class fails with it.
     */
    @BeforeAll
    static void login() throws Exception {
        url = ApiServerStandIn.url();
        MendApi2 anonymous = MendApi2.Builder.create().setBaseUrl(url).build();
        jwt = anonymous.call(new MendLoginRequest("ann@example.com", "s3cret", "domain-acme", "user-key-ann")).getRetVal().getJwtToken();
        api = MendApi2.Builder.create().setBaseUrl(url).setJwt(jwt).setLogContext("tests").build();
    }

    /**
     * Maps each element to its name by casting to MendEntityDto; the unchecked generic accepts any
     * list, so a list whose elements are not MendEntityDto subtypes would throw ClassCastException
     * here rather than at compile time.
     */
    private static <T> List<String> names(List<T> entities) {
        return entities.stream().map(e -> ((MendEntityDto) e).getName()).collect(Collectors.toList());
    }

    /**
     * Three rejections: a wrong password at login, a token with its last two characters changed,
     * and a call with no token at all, each expected as WsApiException.
     */
    @Test
    void loginRejectsWrongPasswordAndCallsRejectWrongToken() {
        MendApi2 anonymous = MendApi2.Builder.create().setBaseUrl(url).build();
        assertThrows(WsApiException.class, () -> anonymous.call(new MendLoginRequest("ann@example.com", "wrong", null, null)));
        // Replacing the final two characters alters the signature segment of the JWT, so the
        // server must reject a token that otherwise has a valid shape.
        MendApi2 forged = MendApi2.Builder.create().setBaseUrl(url).setJwt(jwt.substring(0, jwt.length() - 2) + "xx").build();
        assertThrows(WsApiException.class, () -> forged.callList(new MendGetUserOrgsRequest()));
        assertThrows(WsApiException.class, () -> anonymous.callList(new MendGetUserOrgsRequest()));
    }

    /**
     * The user's organizations come back in a fixed order, the capabilities map is looked up by
     * key and compared to Boolean.TRUE, and an unknown organization id must throw.
     */
    @Test
    void organizationsAndTheirCapabilities() throws Exception {
        assertEquals(List.of("Acme", "Paging Org"), names(api.callList(new MendGetUserOrgsRequest()).getRetVal()));
        MendOrgDto org = api.call(new MendGetOrgRequest(ORG)).getRetVal();
        assertEquals("Acme", org.getName());
        assertEquals(Boolean.TRUE, api.call(new MendGetOrgCapabilitiesRequest(ORG)).getRetVal().getCapabilities().get("isUploadScaClientLogs"));
        assertThrows(WsApiException.class, () -> api.call(new MendGetOrgRequest("org-unknown")));
    }

    /**
     * Lifecycle of a product: create, find it in the paged org listing, read it, rename it, read
     * the new name, then fail to create another product under the renamed name.
     */
    @Test
    void productsCreatedListedReadAndRenamed() throws Exception {
        MendProductDto created = api.call(new MendCreateProductRequest(ORG, "Backoffice")).getRetVal();
        assertTrue(names(api.callListFetchAllPages(new MendGetOrgProductsRequest(ORG)).getRetVal()).contains("Backoffice"));
        assertEquals("Backoffice", api.call(new MendGetProductRequest(created.getUuid())).getRetVal().getName());
        assertEquals("Back office", api.call(new MendRenameProductRequest(created.getUuid(), "Back office")).getRetVal().getName());
        assertEquals("Back office", api.call(new MendGetProductRequest(created.getUuid())).getRetVal().getName());
        // The duplicate check runs against the current name "Back office", not the original
        // "Backoffice", so a rename takes effect for uniqueness too.
        assertThrows(WsApiException.class, () -> api.call(new MendCreateProductRequest(ORG, "Back office")));
    }

    /**
     * Creates a product and a project inside it, checks that the project path is the product name,
     * a slash and the project name ("Mobile/ios-app"), then starts a scan and follows its update
     * request.
     */
    @Test
    void projectsAndScansWithTheirUpdateRequest() throws Exception {
        MendProductDto product = api.call(new MendCreateProductRequest(ORG, "Mobile")).getRetVal();
        MendProjectDto created = api.call(new MendCreateProjectRequest(product.getUuid(), "ios-app", "The iOS app")).getRetVal();
        assertEquals(List.of("ios-app"), names(api.callList(new MendGetProductProjectsRequest(product.getUuid())).getRetVal()));
        MendProjectDto project = api.call(new MendGetProjectRequest(created.getUuid())).getRetVal();
        assertEquals(product.getUuid(), project.getProductUuid());
        assertEquals("Mobile/ios-app", project.getPath());

        // SCA scan named "nightly" with a single tag whose key is branch and value is main; the
        // response carries both the project uuid and the process uuid of the update request.
        MendScanDto scan = api.call(new MendCreateProjectScanRequest(project.getUuid(), MendScanType.SCA, "nightly", "default",
                List.of(new MendEntityTagDto("branch", "main")))).getRetVal();
        assertEquals("nightly", scan.getName());
        assertEquals(project.getUuid(), scan.getProjectUuid());
        // The scan's process uuid is the id of its update request; the server reports it as
        // FINISHED right away, and an unknown request id must throw.
        assertEquals("FINISHED", api.call(new MendGetUpdateRequestStatusRequest(ORG, scan.getProcessUuid())).getRetVal().getStatus());
        assertThrows(WsApiException.class, () -> api.call(new MendGetUpdateRequestStatusRequest(ORG, "no-such-request")));
    }

    /**
     * Libraries are fetched twice: across all pages without locations, then filtered to a single
     * artifact with locations included.
     */
    @Test
    void librariesTheirLocationsAndHierarchy() throws Exception {
        MendGetProjectLibrariesRequest request = new MendGetProjectLibrariesRequest(PROJECT);
        List<MendLibraryDto> withoutLocations = api.callListFetchAllPages(request).getRetVal();
        assertEquals(5, withoutLocations.size());
        // Without includeLocations() every library has a null location collection, not an empty
        // one.
        assertTrue(withoutLocations.stream().allMatch(l -> l.getLocations() == null));
        // A new request object is built for the filtered call instead of adding options to the one
        // already paged through.
        request = new MendGetProjectLibrariesRequest(PROJECT);
        request.includeLocations();
        request.addFilter("artifactId", Api2BaseRequest.Operator.EQUALS, "lodash");
        // Takes only the first page and its first element, so the artifactId filter must match at
        // least one library or get(0) throws.
        MendLibraryDto lodash = api.callList(request).getRetVal().get(0);
        assertEquals("/src/web/package-lock.json", lodash.getLocations().iterator().next().getLocalPath());

        assertEquals("4.17.1", api.call(new MendGetProjectLibraryRequest(PROJECT, "lib-express")).getRetVal().getVersion());
        List<MendLibraryLocationDto> locations = api.callList(new MendGetProjectLibraryLocationsRequest(PROJECT, "lib-express")).getRetVal();
        assertEquals("package-lock.json", locations.get(0).getDependencyFile());

        // Page size 10 exceeds the three root nodes, so a single callList returns all roots
        // without paging.
        MendGetProjectLibraryHierarchyRequest hierarchy = new MendGetProjectLibraryHierarchyRequest(PROJECT);
        hierarchy.setPageSize(10);
        List<MendLibraryHierarchyNodeDto> roots = api.callList(hierarchy).getRetVal();
        assertEquals(List.of("lodash-4.17.20.tgz", "express-4.17.1.tgz", "mysql-connector-8.0.0.tgz"), names(roots));
        // Index 1 is the express root; its first dependency is debug, whose first dependency is
        // ms, so the hierarchy is checked three levels deep.
        MendLibraryHierarchyNodeDto debug = roots.get(1).getDependencies().iterator().next();
        assertEquals("debug-2.6.9.tgz", debug.getName());
        assertEquals("ms-2.0.0.tgz", debug.getDependencies().iterator().next().getName());
    }

    /**
     * Builds a LICENSE filter naming one license by name only (uuid null). The tests pair
     * inclusive=true with policies aimed at the named license and inclusive=false with a policy
     * named for licenses other than MIT.
     */
    private static MendLicensePolicyFilterDto licenseFilter(String license, boolean inclusive) {
        MendLicensePolicyFilterDto filter = new MendLicensePolicyFilterDto();
        filter.setType("LICENSE");
        filter.setLicenses(List.of(new MendEntityDto(null, license)));
        filter.setInclusive(inclusive);
        return filter;
    }

    @Test
    void policiesRaiseLicenseAlerts() throws Exception {
        // Enabled REJECT policy on the project; its owner is read back as the email of the user
        // who logged in.
        MendLicensePolicyDto policy = api.call(new MendCreateProjectPoliciesRequest(PROJECT, "No GPL", licenseFilter("GPL 2.0", true),
                new MendPolicyActionDto("REJECT"), true)).getRetVal();
        assertEquals("ann@example.com", policy.getOwner().getEmail());
        // Same shape but disabled by the last argument; it must still be listed, and the alert
        // check below shows that only one library raises an alert.
        api.call(new MendCreateProjectPoliciesRequest(PROJECT, "Disabled", licenseFilter("MIT", true), new MendPolicyActionDto("REJECT"), false));
        MendGetProjectPoliciesRequest policies = new MendGetProjectPoliciesRequest(PROJECT);
        // Aggregated policies are requested so that the listing is not limited to the two just
        // created; containsAll tolerates extra entries.
        policies.setAggregatePoliciesProperty(true);
        assertTrue(names(api.callListFetchAllPages(policies).getRetVal()).containsAll(List.of("No GPL", "Disabled")));

        // Exactly one license alert, for the mysql connector library; the alert also names the
        // product "Shop" and carries the library uuid as its component.
        List<MendLicenseAlertDto> alerts = api.callListFetchAllPages(new MendGetProjectLicenseAlertsRequest(PROJECT)).getRetVal();
        assertEquals(List.of("mysql-connector-8.0.0.tgz"), names(alerts));
        assertEquals("Shop", alerts.get(0).getProduct().getName());
        assertEquals("lib-mysql", alerts.get(0).getComponent().getUuid());
    }

    /**
     * A tag is added and removed by key and value; the confirmation messages contain "team:web"
     * and "removed", and deleting the same tag a second time must throw.
     */
    @Test
    void projectTagsAddedAndDeleted() throws Exception {
        assertTrue(api.call(new MendAddProjectTagRequest(PROJECT, "team", "web")).getRetVal().getMessage().contains("team:web"));
        assertTrue(api.call(new MendDeleteProjectTagRequest(PROJECT, "team", "web")).getRetVal().getMessage().contains("removed"));
        assertThrows(WsApiException.class, () -> api.call(new MendDeleteProjectTagRequest(PROJECT, "team", "web")));
    }

    /**
     * First checks issue generation on a new project with no libraries, then on the existing
     * project, then updates the one issue found as tracked.
     */
    @Test
    void issuesGeneratedListedAndTracked() throws Exception {
        // New project in product-shop with a null description; its issue listing has one entry
        // with an empty issue list.
        MendProjectDto project = api.call(new MendCreateProjectRequest("product-shop", "issues-app", null)).getRetVal();
        assertTrue(api.callList(new MendGetProjectIssuesRequest(project.getUuid())).getRetVal().get(0).getIssues().isEmpty());
        api.call(new MendCreateProjectPoliciesRequest(project.getUuid(), "Review non-MIT", licenseFilter("MIT", false),
                new MendPolicyActionDto("CREATE_ISSUE"), true));
        // the new project has no libraries: no issue
        assertTrue(api.call(new MendProjectCreateAsyncIssueRequest(project.getUuid(), "jira")).getRetVal().getMessage().startsWith("0 issues"));

        // Policy with inclusive=false on MIT, so on the existing project it yields one issue, for
        // the mysql connector library.
        api.call(new MendCreateProjectPoliciesRequest(PROJECT, "Review non-MIT", licenseFilter("MIT", false),
                new MendPolicyActionDto("CREATE_ISSUE"), true));
        api.call(new MendProjectCreateAsyncIssueRequest(PROJECT, "jira"));
        // get(0) takes the single entry for the project, which carries the project name, the
        // organization name and its issues.
        FetchProjectPolicyIssuesDto issues = api.callList(new MendGetProjectIssuesRequest(PROJECT)).getRetVal().get(0);
        assertEquals("web-app", issues.getProject().getName());
        assertEquals("Acme", issues.getOrganization().getName());
        assertEquals(1, issues.getIssues().size());
        assertEquals("mysql-connector-8.0.0.tgz", issues.getIssues().get(0).getLibraryName());

        // Marks the issue as tracked with SUCCESS status, a key and a link; the origin read back
        // is the tracker name given when the issues were created.
        MendTrackedIssueDto tracked = api.call(new MendUpdateTrackedIssueRequest(PROJECT, issues.getIssues().get(0).getUuid(),
                MendTrackedIssueStatus.SUCCESS, "Open", null, "SHOP-12", "https://tracker.example/SHOP-12")).getRetVal();
        assertEquals(MendTrackedIssueStatus.SUCCESS, tracked.getStatus());
        assertEquals("SHOP-12", tracked.getIssueKey());
        assertEquals("jira", tracked.getOrigin());
        // An unknown issue uuid must throw even when the update is a FAILED status with an error
        // text.
        assertThrows(WsApiException.class, () -> api.call(new MendUpdateTrackedIssueRequest(PROJECT, "no-such-issue",
                MendTrackedIssueStatus.FAILED, null, "gone", null, null)));
    }

    /**
     * Builds a workflow from a trigger keyed by SCAN_FINISHED and one CREATE_ISSUE action, then
     * checks it in the paged summary list and in a single read.
     */
    @Test
    void automationWorkflowsCreatedListedAndRead() throws Exception {
        MendAutomationTriggerDto trigger = new MendAutomationTriggerDto();
        trigger.setEventKey("SCAN_FINISHED");
        MendAutomationActionDto action = new MendAutomationActionDto();
        action.setActionType("CREATE_ISSUE");
        // The create response wraps a list of workflows; the new one is taken as its first
        // element, and its uuid is assigned by the server, not passed in (details uuid is null).
        MendAutomationWorkflowDto created = api.call(new MendCreateOrgAutomationWorkflowRequest(ORG, trigger,
                new MendAutomationWorkflowDetailsDto(null, "Open issues", "Opens an issue per new violation"),
                List.of(), List.of(), List.of(action), null)).getRetVal().getWorkflows().get(0);
        String uuid = created.getWorkflow().getUuid();
        assertNotNull(uuid);

        // Other workflows may be present, so the check only requires some summary with the new
        // uuid and the same trigger event key.
        List<MendAutomationWorkflowSummaryDto> summaries = api.callListFetchAllPages(new MendGetOrgAutomationWorkflowsRequest(ORG)).getRetVal();
        assertTrue(summaries.stream().anyMatch(s -> uuid.equals(s.getUuid()) && "SCAN_FINISHED".equals(s.getTrigger().getEventKey())));
        MendAutomationWorkflowDto read = api.call(new MendGetOrgAutomationWorkflowRequest(ORG, uuid)).getRetVal();
        assertEquals("Open issues", read.getWorkflow().getName());
        assertEquals("CREATE_ISSUE", read.getActions().get(0).getActionType());
        // The trigger read back carries the organization uuid, which was never set on the trigger
        // sent.
        assertEquals(ORG, read.getTrigger().getOrgUuid());
    }

    /**
     * Creates a JIRA_CLOUD integration with a null uuid, then updates it by uuid with only a new
     * status; the nulls in the update leave the other fields as they were.
     */
    @Test
    void integrationsCreatedThenUpdated() throws Exception {
        MendIntegrationDto created = api.call(new MendCreateUpdateIntegrationRequest(ORG, null, "JIRA", "JIRA_CLOUD", null,
                Map.of("site", "acme.example"))).getRetVal();
        assertEquals("ACTIVE", created.getStatus().name());
        assertEquals("ann@example.com", created.getCreatedBy());
        MendIntegrationDto updated = api.call(new MendCreateUpdateIntegrationRequest(ORG, created.getUuid(), null, null, "SUSPENDED", null)).getRetVal();
        assertEquals(created.getUuid(), updated.getUuid());
        assertEquals("SUSPENDED", updated.getStatus().name());
        // The extra data given only at creation survives the status-only update unchanged.
        assertEquals(Map.of("site", "acme.example"), updated.getExtraData());
    }

    /**
     * The org's products come two per page: the first page shows p1 and p2 and isLastPage false,
     * fetching all pages yields all five in page order, and sorting DESC by name reverses that
     * order.
     */
    @Test
    void pagingFetchesAllPagesInPageOrder() throws Exception {
        // pageSize is 2 in the stand-in's data: 5 products are 3 pages
        Api2ResponseWrapper<List<MendProductDto>> firstPage = api.callList(new MendGetOrgProductsRequest(PAGING_ORG));
        assertEquals(List.of("p1", "p2"), names(firstPage.getRetVal()));
        assertEquals(false, firstPage.getAdditionalData().get("isLastPage"));
        // Each fetch uses its own request object, and sorting is set on the request before the
        // call.
        MendGetOrgProductsRequest request = new MendGetOrgProductsRequest(PAGING_ORG);
        assertEquals(List.of("p1", "p2", "p3", "p4", "p5"), names(api.callListFetchAllPages(request).getRetVal()));

        MendGetOrgProductsRequest sorted = new MendGetOrgProductsRequest(PAGING_ORG);
        sorted.setSort(Api2BaseRequest.SortType.DESC, "name");
        assertEquals(List.of("p5", "p4", "p3", "p2", "p1"), names(api.callListFetchAllPages(sorted).getRetVal()));
    }

    /**
     * The deprecated client takes a raw path, method and response type and returns the unwrapped
     * retVal directly; an unknown org path must throw WsApiException as in the new client.
     */
    @Test
    @SuppressWarnings("deprecation")
    void deprecatedWsApi2ReturnsTheValue() throws Exception {
        WsApi2 wsApi2 = WsApi2.Builder.create().setBaseUrl(url).setHeaders(Map.of("Authorization", "Bearer " + jwt)).build();
        // The anonymous ParameterizedTypeReference subclass keeps the generic type
        // Api2ResponseWrapper<MendOrgDto> at runtime so the JSON can be mapped to it.
        MendOrgDto org = wsApi2.call("/api/v2.0/orgs/" + ORG, (Api2Request) null, HttpMethod.GET,
                new ParameterizedTypeReference<Api2ResponseWrapper<MendOrgDto>>() {
                });
        assertEquals("Acme", org.getName());
        assertThrows(WsApiException.class, () -> wsApi2.call("/api/v2.0/orgs/org-unknown", null, HttpMethod.GET,
                new ParameterizedTypeReference<Api2ResponseWrapper<MendOrgDto>>() {
                }));
    }

    @Test
    @SuppressWarnings("deprecation")
    void deprecatedWsApi2KeepsItsTimeout() throws Exception {
        // Port 0 asks the OS for a free port; the socket is never accepted from, so a request is
        // left without a reply and only the 500 ms timeout can end it. try-with-resources closes
        // it after the test.
        try (ServerSocket silent = new ServerSocket(0)) {
            WsApi2 wsApi2 = WsApi2.Builder.create().setBaseUrl("http://localhost:" + silent.getLocalPort()).setTimeout(500).build();
            // The inner check requires WsApiException; the 10 second preemptive bound fails the
            // test instead of hanging if the timeout is not applied.
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(WsApiException.class, () -> wsApi2.call("/api/v2.0/orgs/" + ORG,
                    null, HttpMethod.GET, new ParameterizedTypeReference<Api2ResponseWrapper<MendOrgDto>>() {
                    })));
        }
    }

    /**
     * API 3.0 paging: the same request returns the first two products with callList and all five
     * with callListFetchAllPages, and a client with a malformed JWT must throw.
     */
    @Test
    void api3PagesFollowTheNextLink() throws Exception {
        MendApi3 api3 = MendApi3.Builder.create().setBaseUrl(url).setJwt(jwt).build();
        // Anonymous subclass supplying method, path and response type; its path has no version
        // prefix, unlike the WsApi2 paths above.
        Api3BaseListRequest<MendProductDto> request = new Api3BaseListRequest<>() {
            @Override
            public HttpMethod getMethod() {
                return HttpMethod.GET;
            }

            @Override
            public String getPath() {
                return "/orgs/" + PAGING_ORG + "/products";
            }

            @Override
            public ParameterizedTypeReference<Api3ResponseWrapper<List<MendProductDto>>> getResponseType() {
                // Diamond on an anonymous class infers the type argument from the method's return
                // type (Java 9 or later).
                return new ParameterizedTypeReference<>() {
                };
            }
        };
        assertEquals(List.of("p1", "p2"), names(api3.callList(request).getResponse()));
        assertEquals(List.of("p1", "p2", "p3", "p4", "p5"), names(api3.callListFetchAllPages(request).getResponse()));
        MendApi3 unauthorized = MendApi3.Builder.create().setBaseUrl(url).setJwt("not-a-jwt").build();
        // The same request object is reused after two successful calls, so a failure here comes
        // from the token, not the request.
        assertThrows(WsApiException.class, () -> unauthorized.callList(request));
    }

    /**
     * The builders return null rather than throwing for a URL without a scheme, a blank string,
     * text that is not a URL, and null.
     */
    @Test
    void badUrlsBuildNoClient() {
        assertNull(MendApi2.Builder.create().setBaseUrl("localhost:8080").build());
        assertNull(MendApi2.Builder.create().setBaseUrl(" ").build());
        assertNull(MendApi3.Builder.create().setBaseUrl("no url").build());
        assertNull(WsApi2.Builder.create().setBaseUrl(null).build());
    }
}
