package com.lorlerix.jsdk.api.model.response.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Base of the API V1 answers; a failed call carries errorCode and errorMessage.
 */
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse {
    /**
     * Integer rather than int, so an answer without a code leaves it null instead of 0.
     */
    private Integer errorCode;
    private String errorMessage;
}
