package org.lorlerix.agent.client;

import org.lorlerix.agent.api.dispatch.CheckPolicyComplianceResult;
import org.lorlerix.agent.api.dispatch.CheckVulnerabilitiesResult;
import org.lorlerix.agent.api.dispatch.UpdateInventoryRequest;
import org.lorlerix.agent.api.dispatch.UpdateInventoryResult;
import org.lorlerix.agent.api.model.AgentProjectInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent's requests on a product's projects: update the inventory, check it against the
 * organization's policies, check its libraries for vulnerabilities. Each goes as an inventory
 * request, with its own request type, to the server's agent URL.
 */
public class LorlerixService {

    /**
     * Sent as the "requestType" field. The string is the only thing that tells the three requests
     * apart.
     */
    public static final String UPDATE = "UPDATE";
    public static final String CHECK_POLICY_COMPLIANCE = "CHECK_POLICY_COMPLIANCE";
    public static final String CHECK_VULNERABILITIES = "CHECK_VULNERABILITIES";

    /**
     * One client per service. cloneLorlerixService builds a new one for the same URL instead of
     * sharing it.
     */
    private final WssServiceClientImpl client;

    public LorlerixService(String serviceUrl) {
        this.client = new WssServiceClientImpl(serviceUrl);
    }

    public UpdateInventoryResult update(String orgToken, String product, String productVersion,
                                        List<AgentProjectInfo> projects) throws WssServiceException {
        // Sends the request with a null user key.
        return update(orgToken, null, product, productVersion, projects);
    }

    public UpdateInventoryResult update(String orgToken, String userKey, String product, String productVersion,
                                        List<AgentProjectInfo> projects) throws WssServiceException {
        // Built exactly like an offline update, with no requester email, then sent.
        return client.call(UPDATE, offlineUpdate(orgToken, product, productVersion, projects, userKey, null),
                UpdateInventoryResult.class);
    }

    /**
     * The update request, built and not sent: working offline, it is kept as a file.
     */
    public UpdateInventoryRequest offlineUpdate(String orgToken, String product, String productVersion,
                                                List<AgentProjectInfo> projects, String userKey, String requesterEmail) {
        UpdateInventoryRequest request = new UpdateInventoryRequest();
        request.setOrgToken(orgToken);
        request.setUserKey(userKey);
        request.setProduct(product);
        request.setProductVersion(productVersion);
        request.setRequesterEmail(requesterEmail);
        // Stamped when built, so a request kept as a file carries its build time, not its send
        // time.
        request.setTimeStamp(System.currentTimeMillis());
        // The list is copied, so later changes to the caller's list don't reach the request; the
        // projects themselves are shared. A null list throws NullPointerException.
        request.setProjects(new ArrayList<>(projects));
        return request;
    }

    public CheckPolicyComplianceResult checkPolicyCompliance(String orgToken, String userKey, String product, String productVersion,
                                                             List<AgentProjectInfo> projects) throws WssServiceException {
        return client.call(CHECK_POLICY_COMPLIANCE, offlineUpdate(orgToken, product, productVersion, projects, userKey, null),
                CheckPolicyComplianceResult.class);
    }

    public CheckVulnerabilitiesResult checkVulnerabilities(String orgToken, String userKey,
                                                           List<AgentProjectInfo> projects) throws WssServiceException {
        // Product and version stay null: only the projects are sent to this check.
        return client.call(CHECK_VULNERABILITIES, offlineUpdate(orgToken, null, null, projects, userKey, null),
                CheckVulnerabilitiesResult.class);
    }

    /**
     * A service of its own on the same server, for a worker thread.
     */
    public LorlerixService cloneLorlerixService() {
        // Only the URL carries over into the new service.
        return new LorlerixService(client.getServiceUrl());
    }
}
