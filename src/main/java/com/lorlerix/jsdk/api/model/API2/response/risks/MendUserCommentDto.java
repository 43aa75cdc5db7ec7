/*
 * Serializable user comment holding the text, its date and the user who posted it; @Data supplies
 * accessors and equality.
 */
package com.lorlerix.jsdk.api.model.API2.response.risks;

import com.lorlerix.jsdk.api.model.API2.response.user.MendUserInfoDto;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's comment on an alert.
 */
@Data
public class MendUserCommentDto implements Serializable {
    private static final long serialVersionUID = 2160944360413359405L;
    private String comment;
    private Date date;
    private MendUserInfoDto user;
}
