/*
 * Response object holding an organization's capability flags as an untyped map from flag name to
 * value.
 */
package com.lorlerix.jsdk.api.model.API2.response.capabilities;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.Map;

/**
 * The capability flags of an organization, by name.
 */
@Getter
@Setter
@NoArgsConstructor
public class MendCapabilitiesDto extends Api2BaseResponseDto {
    private static final long serialVersionUID = -1349911437427716190L;
    /**
     * Values stay Object because no flag type is fixed here, so callers must check or cast each
     * value before using it.
     */
    private Map<String, Object> capabilities;
}
