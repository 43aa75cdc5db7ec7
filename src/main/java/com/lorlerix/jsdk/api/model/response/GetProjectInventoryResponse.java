/*
 * API V1 answer read into this class: errorCode and errorMessage come from ApiResponse, then the
 * project's vitals and its libraries as API 2.0 library objects.
 */
package com.lorlerix.jsdk.api.model.response;

import com.lorlerix.jsdk.api.model.API2.response.library.MendLibraryDto;
import com.lorlerix.jsdk.api.model.response.common.ApiResponse;
import com.lorlerix.jsdk.api.model.response.projectvitals.ProjectVitalsInfo;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * Answer to getProjectInventory: the project's vitals and its libraries.
 */
@Getter
@Setter
public class GetProjectInventoryResponse extends ApiResponse {
    private ProjectVitalsInfo projectVitals;
    private List<MendLibraryDto> libraries;
}
