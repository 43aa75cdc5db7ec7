package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.response.common.ApiResponse;

/**
 * Answer to getProjectInventory; only the error fields of ApiResponse are read.
 */
public class GetProjectInventoryResponse extends ApiResponse {
}
