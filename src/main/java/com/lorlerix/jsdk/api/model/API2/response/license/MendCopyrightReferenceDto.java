package com.lorlerix.jsdk.api.model.API2.response.license;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
@NoArgsConstructor
@FieldDefaults(level= AccessLevel.PRIVATE)
public class MendCopyrightReferenceDto implements Serializable {

    /**
     * The fixed serial version keeps serialized instances readable after compatible field changes;
     * change it only when old streams must be rejected.
     */
    private static final long serialVersionUID = -6123549142857975421L;

    String type;
    String copyright;
    String customDisclaimer;
    Date createdAt;
    String textUrl;
    String startYear;
    String endYear;
    String author;
    String referenceInfo;


}
