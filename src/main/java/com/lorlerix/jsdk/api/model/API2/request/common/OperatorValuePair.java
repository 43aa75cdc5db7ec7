package com.lorlerix.jsdk.api.model.API2.request.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One search filter of a request: the operator and the value it compares with.
 */
@Getter
@AllArgsConstructor
public class OperatorValuePair {
    /**
     * Both fields are set only by the constructor; the class has no setters.
     */
    private Api2BaseRequest.Operator operator;
    private String value;
}
