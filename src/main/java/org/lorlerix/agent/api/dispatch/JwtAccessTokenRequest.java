/*
 * Request body for a JWT access token: organization token and user key, plus agent and
 * agentVersion, which the two-argument constructor leaves null.
 */
package org.lorlerix.agent.api.dispatch;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class JwtAccessTokenRequest {

    private String orgToken;
    private String userKey;
    private String agent;
    private String agentVersion;

    public JwtAccessTokenRequest(String orgToken, String userKey) {
        this.orgToken = orgToken;
        this.userKey = userKey;
    }
}
