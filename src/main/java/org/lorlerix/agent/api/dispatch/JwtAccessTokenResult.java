/*
 * Holds the JWT access token returned for a token request.
 */
package org.lorlerix.agent.api.dispatch;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class JwtAccessTokenResult {

    private String jwtAccessToken;
}
