/*
 * A notice attached to a library, holding its text and a reference string. It has only the
 * implicit constructor and plain accessors, so both fields start null.
 */
package com.lorlerix.jsdk.api.model.API2.response.library;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;

public class MendNoticeDto extends MendEntityDto {
    private static final long serialVersionUID = -2545596587241127327L;
    private String text;
    private String reference;

    public String getText() {
        return this.text;
    }

    public String getReference() {
        return this.reference;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setReference(final String reference) {
        this.reference = reference;
    }
}
