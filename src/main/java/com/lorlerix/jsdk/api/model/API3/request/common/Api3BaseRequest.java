package com.lorlerix.jsdk.api.model.API3.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import org.springframework.http.HttpMethod;

/**
 * Base of the API 3.0 requests: the path below /api/v3.0, the method and the page asked for.
 */
abstract public class Api3BaseRequest {
    public static final String PAGE = "page";

    /**
     * Left out of the body; the page goes only in the query string, so setPage(2) gives "?page=2".
     */
    @JsonIgnore
    protected String page;

    public void setPage(int page) {
        this.page = String.valueOf(page);
    }

    @JsonIgnore
    abstract public HttpMethod getMethod();

    @JsonIgnore
    abstract public String getPath();

    /**
     * Empty, or "?page=N" once a page is set.
     */
    @JsonIgnore
    public String getQueryString() {
        return page == null ? "" : "?" + PAGE + "=" + page;
    }
}
