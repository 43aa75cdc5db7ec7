/*
 * Holds one labelled value with an optional extra value, used as list elements in action value
 * payloads and condition fact values; a plain mutable bean with an empty and an all-field
 * constructor.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.configuration;

import java.io.Serializable;

public class MendLabelValueDto implements Serializable {
    private static final long serialVersionUID = 1557439380855957404L;

    private String   label  ;
    /**
     * Typed as Object so any value fits, but Java serialisation of this object fails if value or
     * additionalValue holds a non-serializable object.
     */
    private Object    value  ;
    private Object additionalValue;

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    public Object getAdditionalValue() {
        return additionalValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setAdditionalValue(Object additionalValue) {
        this.additionalValue = additionalValue;
    }

    public MendLabelValueDto() {
    }

    public MendLabelValueDto(String label, Object value, Object additionalValue) {
        this.label = label;
        this.value = value;
        this.additionalValue = additionalValue;
    }
}
