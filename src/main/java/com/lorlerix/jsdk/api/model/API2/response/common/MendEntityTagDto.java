/*
 * Serializable key/value pair for one entity tag; @Data's equals and hashCode make two tags equal
 * when both key and value match.
 */
package com.lorlerix.jsdk.api.model.API2.response.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * A key/value tag of an entity.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MendEntityTagDto implements Serializable {
    private static final long serialVersionUID = -2496385087652219617L;
    private String key;
    private String value;
}
