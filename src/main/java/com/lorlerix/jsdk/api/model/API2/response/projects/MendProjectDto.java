/*
 * Adds a path and the uuid of the owning product to the shared entity base for a project.
 */
package com.lorlerix.jsdk.api.model.API2.response.projects;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

public class MendProjectDto extends MendEntityDto {
    private static final long serialVersionUID = -6785307252399087783L;
    private String path;
    private String productUuid;

    public String getPath() {
        return path;
    }

    public String getProductUuid() {
        return productUuid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProductUuid(String productUuid) {
        this.productUuid = productUuid;
    }

    /**
     * Sets only path and productUuid; the inherited entity fields are left as the base's
     * no-argument constructor makes them, so callers set those separately.
     */
    public MendProjectDto(String path, String productUuid) {
        this.path = path;
        this.productUuid = productUuid;
    }

    public MendProjectDto() {
    }
}
