package com.lorlerix.jsdk.api.model.response.fetchData;

import lombok.Data;

/**
 * An organization, product or project an issue belongs to.
 */
@Data
public class WSHierarchyDTO {
    private String token;
    private String name;
}
