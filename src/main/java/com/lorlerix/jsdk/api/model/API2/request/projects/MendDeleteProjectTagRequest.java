/*
 * Models a DELETE that removes a key/value tag from a project and reads the reply as a wrapped
 * message object. It has the same fields, path and response type as the add-tag request and
 * differs only in the HTTP method. The project token shapes the URL and is excluded from the body,
 * while key and value are the fields Jackson serializes.
 */
package com.lorlerix.jsdk.api.model.API2.request.projects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lorlerix.jsdk.api.model.API2.request.common.Api2BaseSingleRequest;
import com.lorlerix.jsdk.api.model.API2.response.MendMessageDto;
import com.lorlerix.jsdk.api.model.API2.response.common.Api2ResponseWrapper;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;

public class MendDeleteProjectTagRequest extends Api2BaseSingleRequest<MendMessageDto> {

    @JsonIgnore
    private String projectToken;
    private String key;
    private String value;

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.DELETE;
    }

    @Override
    public String getPath() {
        // This is the same /tags path as the PUT request, so only the HTTP method selects removal.
        // A null token yields /api/v2.0/projects/null/tags.
        return String.format("/api/v2.0/projects/%s/tags", projectToken);
    }

    @Override
    public ParameterizedTypeReference<Api2ResponseWrapper<MendMessageDto>> getResponseType() {
        return new ParameterizedTypeReference<Api2ResponseWrapper<MendMessageDto>>() {
        };
    }

    public String getProjectToken() {
        return projectToken;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @JsonIgnore
    public void setProjectToken(String projectToken) {
        this.projectToken = projectToken;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MendDeleteProjectTagRequest(String projectToken, String key, String value) {
        this.projectToken = projectToken;
        this.key = key;
        this.value = value;
    }
}
