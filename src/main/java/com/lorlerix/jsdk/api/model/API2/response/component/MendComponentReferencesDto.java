package com.lorlerix.jsdk.api.model.API2.response.component;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MendComponentReferencesDto implements Serializable {

    /**
     * Explicit version ID keeps serialized instances compatible across recompiles.
     */
    private static final long serialVersionUID = 3703649335536755936L;

    /**
     * The all-args constructor takes the ten fields in this declaration order, so reordering them
     * changes its signature.
     */
    private String url;

    private String homePage;

    private String downloadLink;

    private String issueUrl;

    private String pomUrl;

    private String scmUrl;

    private String genericPackageIndex;

    private String nugetGallery;

    private String tags;

    private String copyright;

}
