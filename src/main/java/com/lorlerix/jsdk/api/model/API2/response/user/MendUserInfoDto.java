package com.lorlerix.jsdk.api.model.API2.response.user;

import lombok.Data;

import java.io.Serializable;

/**
 * A user as shown on the entities they own or changed.
 */
@Data
public class MendUserInfoDto implements Serializable {
    private static final long serialVersionUID = -4486339150211838127L;
    private String uuid;
    private String name;
    private String email;
}
