package com.lorlerix.jsdk.api.model.API2.response.common;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An entity of the API (organization, product, project, library, license, ...): its uuid and name.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MendEntityDto extends Api2BaseResponseDto {
    /**
     * MendPolicyDto reuses these fields and declares only its own serialVersionUID.
     */
    private static final long serialVersionUID = 4215187623087155601L;
    private String uuid;
    private String name;
}
