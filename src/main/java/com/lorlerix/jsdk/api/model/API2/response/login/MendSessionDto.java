/*
 * Login session result that carries user, organization, domain and account identities, plus the
 * refresh and JWT tokens and their timing. The builder and both constructors come from Lombok.
 */
package com.lorlerix.jsdk.api.model.API2.response.login;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class MendSessionDto extends Api2BaseResponseDto {

    /**
     * Equality and hash use only these fields, since callSuper is false and base-class state is
     * ignored.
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
    String accountName;
    String accountUuid;
    /**
     * The timing and access fields are boxed, so each may be null when unset.
     */
    Long jwtTTL;
    Long sessionStartTime;
    Boolean systemAccess;
    Long systemAccessStartTime;
}
