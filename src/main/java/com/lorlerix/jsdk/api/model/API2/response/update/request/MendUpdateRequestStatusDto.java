package com.lorlerix.jsdk.api.model.API2.response.update.request;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where an update request (an inventory sent for processing) stands.
 */
@Getter
@Setter
@NoArgsConstructor
public class MendUpdateRequestStatusDto extends Api2BaseResponseDto {
    private static final long serialVersionUID = 3719246587310097414L;
    private String uuid;
    /**
     * A free-form string; this class checks the status against no fixed set of values.
     */
    private String status;
}
