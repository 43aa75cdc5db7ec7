/*
 * Collects paging, sorting, optional columns, filters and extra parameters on a request, then
 * turns them into one URL query string. The setters and add methods fill the fields lazily and
 * leave any untouched field null. getQueryString reads every field at once, so all settings must
 * be made before it is called. Subclasses supply the HTTP method and path, and every field is
 * JsonIgnore so these settings stay out of a serialized body.
 */
package com.lorlerix.jsdk.api.model.API2.request.common;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.http.HttpMethod;
import org.springframework.util.StringUtils;

abstract public class Api2BaseRequest {
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pageSize";
    public static final String SEARCH = "search";
    public static final String SORT = "sort";
    public static final String OPTIONAL_COLUMNS = "optionalColumns";

    private static final String SEARCH_DELIMITER = ";";
    private static final String KEY_VALUE_DELIMITER = ":";

    /**
     * Paging values are kept as text so getQueryString can test them with hasLength; null means
     * not set.
     */
    @JsonIgnore
    protected String page;
    @JsonIgnore
    protected String pageSize;
    @JsonIgnore
    protected Set<String> optionalColumns;
    @JsonIgnore
    protected Map<String, OperatorValuePair> filterMap;
    @JsonIgnore
    protected String sortingColumn;
    @JsonIgnore
    protected SortType sortOrder;
    @JsonIgnore
    protected Map<String, String> queryParams;

    public enum Operator {
        EQUALS,
        LIKE,
        REGEX,
        IN,
        GT,
        BETWEEN,
    }

    public enum SortType {
        ASC,
        DESC
    }

    public void setPageSize(int pageSize) {
        this.pageSize = String.valueOf(pageSize);
    }

    public void setPage(int page) {
        this.page = String.valueOf(page);
    }

    public void addOptionalColumn(String optionalColumn) {
        if (optionalColumns == null) {
            optionalColumns = new HashSet<>();
        }
        optionalColumns.add(optionalColumn);
    }

    public void setSort(SortType sortOrder, String sortingColumn) {
        this.sortOrder = sortOrder;
        this.sortingColumn = sortingColumn;
    }

    /**
     * A second filter on the same key replaces the first, because the map holds one operator-value
     * pair per key.
     */
    public void addFilter(String key, Operator operator, String value) {
        if (filterMap == null) {
            filterMap = new HashMap<>();
        }
        filterMap.put(key, new OperatorValuePair(operator, value));
    }

    public void addRequestParam(String key, String value) {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        queryParams.put(key, value);
    }

    @JsonIgnore
    abstract public HttpMethod getMethod();

    abstract public String getPath();

    public String getQueryString() {
        Map<String, String> params = new HashMap<>();

        if (StringUtils.hasLength(page)) {
            params.put(PAGE, page);
        }

        if (StringUtils.hasLength(pageSize)) {
            params.put(PAGE_SIZE, pageSize);
        }

        if (optionalColumns != null && !optionalColumns.isEmpty()) {
            params.put(OPTIONAL_COLUMNS, String.join(",", optionalColumns));
        }

        // Sort is sent only when both column and order are set: DESC with column name gives
        // sort=-name, and ASC gives sort=name.
        if (StringUtils.hasLength(sortingColumn) && sortOrder != null) {
            params.put(SORT, (sortOrder == SortType.DESC ? "-" : "") + sortingColumn);
        }

        if (filterMap != null && !filterMap.isEmpty()) {
            StringBuilder filterStrBuilder = new StringBuilder();
            // Each filter becomes key:OPERATOR:value plus a semicolon, in HashMap order; name with
            // LIKE and abc gives name:LIKE:abc;.
            filterMap.forEach((k, v) -> filterStrBuilder.append(k).append(KEY_VALUE_DELIMITER)
                    .append(v.getOperator().name()).append(KEY_VALUE_DELIMITER)
                    .append(v.getValue()).append(SEARCH_DELIMITER));
            // Drops the trailing semicolon, which the non-empty map guarantees is there.
            params.put(SEARCH, filterStrBuilder.substring(0, filterStrBuilder.length() - 1));
        }

        // Extra parameters go in last, so a key such as page given here overrides the value built
        // above.
        if (queryParams != null && !queryParams.isEmpty()) {
            params.putAll(queryParams);
        }

        return buildUrlParamsString(params);
    }

    /**
     * Pairs follow a question mark in HashMap order, with only the values encoded; a null or empty
     * map gives an empty string, not a lone question mark.
     */
    private String buildUrlParamsString(Map<String, String> params) {
        StringBuilder result = new StringBuilder();

        if (params != null && !params.isEmpty()) {
            result.append("?");

            for (Map.Entry<String, String> param : params.entrySet()) {
                result.append(param.getKey());
                result.append("=");
                result.append(urlEncode(param.getValue()));
                result.append("&");
            }

            return result.substring(0, result.length() - 1);
        }

        return "";
    }

    private String urlEncode(String stringToEncode) {
        if (stringToEncode == null) {
            return "";
        }

        String encodedString;
        try {
            // URLEncoder writes a space as a plus, and a literal plus in the input is already %2B,
            // so this swap touches only spaces: a b:c becomes a%20b%3Ac.
            encodedString = URLEncoder.encode(stringToEncode, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            encodedString = stringToEncode;
        }
        return encodedString;
    }
}
