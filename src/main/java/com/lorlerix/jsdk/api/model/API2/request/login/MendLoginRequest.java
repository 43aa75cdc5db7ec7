/*
 * Describes the POST login call that exchanges credentials for a MendSessionDto wrapped in
 * Api2ResponseWrapper. None of its fields is marked @JsonIgnore, so Jackson would serialize all
 * four of them, and the path never changes.
 */
package com.lorlerix.jsdk.api.model.API2.request.login;

import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;
import com.lorlerix.jsdk.api.model.API2.response.login.MendSessionDto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

@Getter
@AllArgsConstructor
public class MendLoginRequest extends Api2BaseSingleRequest<MendSessionDto> {

    @Setter
    private String email;

    @Setter
    private String password;

    @Setter
    private String domainUuid;

    @Setter
    private String userKey;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public String getPath() {
        return "/api/v2.0/login";
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendSessionDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendSessionDto>>(){};
    }
}
