package com.lorlerix.jsdk.api.model.API2.response.policies;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * What a policy does with the libraries its filter matches (e.g. REJECT, APPROVE, CREATE_ISSUE).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MendPolicyActionDto implements Serializable {
    private static final long serialVersionUID = 1836613240734528917L;
    /**
     * A plain String, so any action type the server sends is accepted without a check.
     */
    private String type;
}
