package com.lorlerix.jsdk.api.model.API2.response;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The answer of calls that only report what they did.
 */
@Getter
@Setter
@NoArgsConstructor
public class MendMessageDto extends Api2BaseResponseDto {
    /**
     * Kept fixed so that serialized instances stay readable after this class is rebuilt.
     */
    private static final long serialVersionUID = 6532189734417063378L;
    private String message;
}
