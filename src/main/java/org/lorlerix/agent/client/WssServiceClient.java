package org.lorlerix.agent.client;

import org.lorlerix.agent.api.dispatch.JwtAccessTokenRequest;
import org.lorlerix.agent.api.dispatch.JwtAccessTokenResult;

public interface WssServiceClient {

    /**
     * Throws WssServiceException when the request can't be sent or the server answers an error
     * status.
     */
    JwtAccessTokenResult jwtAccessToken(JwtAccessTokenRequest request) throws WssServiceException;
}
