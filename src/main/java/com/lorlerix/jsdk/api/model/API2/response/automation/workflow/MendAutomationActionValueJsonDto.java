/*
 * Carries the settings payload of one automation action: a value type, optional pipeline, risk,
 * SLA-days and update flags, the selected values both as one string and as labelled pairs, and a
 * context string. The flags and numbers use Boolean and Integer, so null can mean "not given"
 * apart from false or zero, and unboxing a null one throws NullPointerException. A no-argument
 * constructor plus setters lets a deserialiser fill it field by field.
 */
package com.lorlerix.jsdk.api.model.API2.response.automation.workflow;

import com.lorlerix.jsdk.api.model.API2.response.automation.configuration.MendLabelValueDto;

import java.io.Serializable;
import java.util.List;

public class MendAutomationActionValueJsonDto implements Serializable {

    /**
     * Protected rather than private, so subclasses and classes in this package can read and write
     * it without going through the accessors.
     */
    protected             String            valueType;
    private Boolean                         failPipeline;
    private Integer                         risk;
    private Integer                         slaRelativeDays;
    private Boolean                         updateExisting;
    /**
     * The class keeps no link between this string and selectedLabelValueDTOs, so setting one
     * leaves the other unchanged.
     */
    private String                         selectedValues;
    private List<MendLabelValueDto> selectedLabelValueDTOs;
    private String                         context;

    public String getValueType() {
        return valueType;
    }

    public Boolean getFailPipeline() {
        return failPipeline;
    }

    public Integer getRisk() {
        return risk;
    }

    public Integer getSlaRelativeDays() {
        return slaRelativeDays;
    }

    public Boolean getUpdateExisting() {
        return updateExisting;
    }

    public String getSelectedValues() {
        return selectedValues;
    }

    public List<MendLabelValueDto> getSelectedLabelValueDTOs() {
        return selectedLabelValueDTOs;
    }

    public String getContext() {
        return context;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public void setFailPipeline(Boolean failPipeline) {
        this.failPipeline = failPipeline;
    }

    public void setRisk(Integer risk) {
        this.risk = risk;
    }

    public void setSlaRelativeDays(Integer slaRelativeDays) {
        this.slaRelativeDays = slaRelativeDays;
    }

    public void setUpdateExisting(Boolean updateExisting) {
        this.updateExisting = updateExisting;
    }

    public void setSelectedValues(String selectedValues) {
        this.selectedValues = selectedValues;
    }

    /**
     * Stores the caller's list by reference, so later changes made through that list show up here;
     * null is accepted.
     */
    public void setSelectedLabelValueDTOs(List<MendLabelValueDto> selectedLabelValueDTOs) {
        this.selectedLabelValueDTOs = selectedLabelValueDTOs;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public MendAutomationActionValueJsonDto() {
    }

    public MendAutomationActionValueJsonDto(String valueType, Boolean failPipeline, Integer risk, Integer slaRelativeDays, Boolean updateExisting, String selectedValues, List<MendLabelValueDto> selectedLabelValueDTOs, String context) {
        this.valueType = valueType;
        this.failPipeline = failPipeline;
        this.risk = risk;
        this.slaRelativeDays = slaRelativeDays;
        this.updateExisting = updateExisting;
        this.selectedValues = selectedValues;
        this.selectedLabelValueDTOs = selectedLabelValueDTOs;
        this.context = context;
    }
}
