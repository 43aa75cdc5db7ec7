/*
 * Holds one scan result record and its JSON form. Each field and setter is bound to a fixed JSON
 * property name, and unknown properties in an input file are skipped instead of failing the read.
 * ScaRes fills these records through the setters and relies on equals, which compares every field
 * except time, to keep one copy of each result per path.
 */
package org.lorlerix.utils.scaResults.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ScaResObjDTO {

    @JsonProperty("time")
    private String time;

    @JsonProperty("type")
    private String type;

    @JsonProperty("pm")
    private String pm;

    @JsonProperty("stage")
    private String stage;

    /**
     * Stored as a primitive, as merge is below, so a record read without this property defaults to
     * false.
     */
    @JsonProperty("success")
    private boolean success;

    @JsonProperty("level")
    private String level;

    @JsonProperty("resType")
    private String resType;

    @JsonProperty("resMsg")
    private String resMsg;

    @JsonProperty("tool")
    private String tool;

    @JsonProperty("merge")
    private boolean merge;

    /**
     * Free-form string pairs; ScaRes puts exitCode here for commands that exit with a positive
     * code.
     */
    @JsonProperty("extra")
    private Map<String, String> extra;

    /**
     * Starts extra as an empty map rather than null, so a record that never gets extra data still
     * serializes it as an empty object.
     */
    public ScaResObjDTO() {
        extra = new HashMap<>();
    }

    /**
     * Two records that differ only in time are equal, which lets ScaRes.addResObject drop a
     * repeated result whose timestamp differs. Objects.equals boxes the primitive success and
     * merge values and compares them by value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;

        // the time field is left out on purpose
        return Objects.equals(this.getType(), ((ScaResObjDTO) obj).getType()) &&
                Objects.equals(this.getPm(), ((ScaResObjDTO) obj).getPm()) &&
                Objects.equals(this.getStage(), ((ScaResObjDTO) obj).getStage()) &&
                Objects.equals(this.isSuccess(), ((ScaResObjDTO) obj).isSuccess()) &&
                Objects.equals(this.getLevel(), ((ScaResObjDTO) obj).getLevel()) &&
                Objects.equals(this.getResType(), ((ScaResObjDTO) obj).getResType()) &&
                Objects.equals(this.getResMsg(), ((ScaResObjDTO) obj).getResMsg()) &&
                Objects.equals(this.getTool(), ((ScaResObjDTO) obj).getTool()) &&
                Objects.equals(this.isMerge(), ((ScaResObjDTO) obj).isMerge()) &&
                Objects.equals(this.getExtra(), ((ScaResObjDTO) obj).getExtra());
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getPm() {
        return pm;
    }

    public String getStage() {
        return stage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLevel() {
        return level;
    }

    public String getResType() {
        return resType;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getTool() {
        return tool;
    }

    public boolean isMerge() {
        return merge;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("pm")
    public void setPm(String pm) {
        this.pm = pm;
    }

    @JsonProperty("stage")
    public void setStage(String stage) {
        this.stage = stage;
    }

    @JsonProperty("success")
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @JsonProperty("level")
    public void setLevel(String level) {
        this.level = level;
    }

    @JsonProperty("resType")
    public void setResType(String resType) {
        this.resType = resType;
    }

    @JsonProperty("resMsg")
    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    @JsonProperty("tool")
    public void setTool(String tool) {
        this.tool = tool;
    }

    @JsonProperty("merge")
    public void setMerge(boolean merge) {
        this.merge = merge;
    }

    /**
     * Replaces the map outright; ScaRes passes an immutable singleton map here, so calling put on
     * the result afterwards would throw.
     */
    @JsonProperty("extra")
    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    /**
     * Sets every field as given, including time and extra; unlike the no-argument constructor,
     * extra may end up null here.
     */
    public ScaResObjDTO(String time, String type, String pm, String stage, boolean success, String level, String resType, String resMsg, String tool, boolean merge, Map<String, String> extra) {
        this.time = time;
        this.type = type;
        this.pm = pm;
        this.stage = stage;
        this.success = success;
        this.level = level;
        this.resType = resType;
        this.resMsg = resMsg;
        this.tool = tool;
        this.merge = merge;
        this.extra = extra;
    }
}
