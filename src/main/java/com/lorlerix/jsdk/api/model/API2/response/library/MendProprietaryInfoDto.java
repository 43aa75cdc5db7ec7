/*
 * Records why a library counts as proprietary: a rule description and pattern, a comment, the user
 * involved and a mark-type string. It implements Serializable itself rather than extending
 * MendEntityDto. The nested enum lists the two mark types, but the field keeps the raw string.
 */
package com.lorlerix.jsdk.api.model.API2.response.library;

import com.lorlerix.jsdk.api.model.API2.response.user.MendUserInfoDto;

import java.io.Serializable;

public class MendProprietaryInfoDto implements Serializable {
    private static final long serialVersionUID = 1119868404784535412L;
    private String ruleDescription;
    private String rulePattern;
    private String comment;
    /**
     * Because this class is Serializable, serializing an instance with a non-null userInfo also
     * requires MendUserInfoDto to be serializable; otherwise Java throws NotSerializableException.
     */
    private MendUserInfoDto userInfo;
    /**
     * Kept as a String, not the enum below, so any value or null can be stored;
     * ProprietaryMarkType.valueOf on it throws IllegalArgumentException for other names and
     * NullPointerException for null.
     */
    private String proprietaryMarkType;

    public String getRuleDescription() {
        return this.ruleDescription;
    }

    public String getRulePattern() {
        return this.rulePattern;
    }

    public String getComment() {
        return this.comment;
    }

    public MendUserInfoDto getUserInfo() {
        return this.userInfo;
    }

    public String getProprietaryMarkType() {
        return this.proprietaryMarkType;
    }

    public void setRuleDescription(final String ruleDescription) {
        this.ruleDescription = ruleDescription;
    }

    public void setRulePattern(final String rulePattern) {
        this.rulePattern = rulePattern;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setUserInfo(final MendUserInfoDto userInfo) {
        this.userInfo = userInfo;
    }

    public void setProprietaryMarkType(final String proprietaryMarkType) {
        this.proprietaryMarkType = proprietaryMarkType;
    }

    /**
     * The two constant names that proprietaryMarkType is expected to match exactly, case included,
     * when converted with valueOf.
     */
    public enum ProprietaryMarkType {
        BY_RULE,
        BY_USER;
    }
}
