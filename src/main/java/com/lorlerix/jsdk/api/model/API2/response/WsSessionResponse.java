/*
 * Holds a user's and organization's session data, with tokens and timing values. Lombok generates
 * accessors, equals, hashCode, toString, empty and all-field constructors, and a builder.
 */
package com.lorlerix.jsdk.api.model.API2.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Deprecated
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class WsSessionResponse {

    /**
     * User info.
     */
    String userUuid;
    String userName;
    String email;
    String refreshToken;
    String jwtToken;
    String orgName;
    String orgUuid;

    String domainName;
    String domainUuid;

    Long jwtTTL;

    Long sessionStartTime;
    Boolean systemAccess;
    Long systemAccessStartTime;

}
