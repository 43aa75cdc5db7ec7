/*
 * Adds no fields, so a policy is read with just MendEntityDto's uuid and name.
 */
package com.lorlerix.jsdk.api.model.API2.response.policies.issues.issue;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

/**
 * The policy an issue violates.
 */
public class MendPolicyDto extends MendEntityDto {
    private static final long serialVersionUID = -5215880424771263950L;
}
