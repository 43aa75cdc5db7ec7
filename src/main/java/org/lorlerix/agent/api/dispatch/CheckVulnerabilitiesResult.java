package org.lorlerix.agent.api.dispatch;

import lombok.Getter;
import lombok.Setter;
import org.lorlerix.agent.api.model.VulnerabilityInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to a vulnerability check: the vulnerabilities of each library by SHA-1.
 */
@Getter
@Setter
public class CheckVulnerabilitiesResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty; ConcurrentBatchVulnerabilitiesChecker replaces it with its merged,
     * insertion-ordered map.
     */
    private Map<String, Collection<VulnerabilityInfo>> sha1ToVulnerabilitiesMap = new HashMap<>();
}
