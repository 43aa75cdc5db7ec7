/*
 * Summarizes a project's scan state as a response: when and by whom it was last scanned, that
 * scan's request token and comment, the last source-file match, when the project was created,
 * free-form extra properties and a library count. It can be built empty and filled through
 * setters, or filled at once through the eight-argument constructor.
 */
package com.lorlerix.jsdk.api.model.API2.response.projects;

import com.lorlerix.jsdk.api.model.API2.response.common.Api2BaseResponseDto;
import com.lorlerix.jsdk.api.model.API2.response.user.MendUserInfoDto;

import java.util.Date;
import java.util.Map;

public class MendProjectVitalsDto extends Api2BaseResponseDto {
    private Date lastScan;
    private MendUserInfoDto lastUserScanned;
    private String requestToken;
    private Date lastSourceFileMatch;
    private String lastScanComment;
    private Date projectCreationDate;
    /**
     * Stored by reference; null when never set, and later changes to the caller's map show through
     * getExtraProperties.
     */
    private Map<String, String> extraProperties;
    /**
     * A primitive long, so an unset count reads as 0 and cannot be told apart from a project with
     * no libraries.
     */
    private long libraryCount;

    public Date getLastScan() {
        return lastScan;
    }

    public MendUserInfoDto getLastUserScanned() {
        return lastUserScanned;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public Date getLastSourceFileMatch() {
        return lastSourceFileMatch;
    }

    public String getLastScanComment() {
        return lastScanComment;
    }

    public Date getProjectCreationDate() {
        return projectCreationDate;
    }

    public Map<String, String> getExtraProperties() {
        return extraProperties;
    }

    public long getLibraryCount() {
        return libraryCount;
    }

    public void setLastScan(Date lastScan) {
        this.lastScan = lastScan;
    }

    public void setLastUserScanned(MendUserInfoDto lastUserScanned) {
        this.lastUserScanned = lastUserScanned;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public void setLastSourceFileMatch(Date lastSourceFileMatch) {
        this.lastSourceFileMatch = lastSourceFileMatch;
    }

    public void setLastScanComment(String lastScanComment) {
        this.lastScanComment = lastScanComment;
    }

    public void setProjectCreationDate(Date projectCreationDate) {
        this.projectCreationDate = projectCreationDate;
    }

    public void setExtraProperties(Map<String, String> extraProperties) {
        this.extraProperties = extraProperties;
    }

    public void setLibraryCount(long libraryCount) {
        this.libraryCount = libraryCount;
    }

    /**
     * Assigns the eight arguments one to one in declared order; the base response fields are left
     * to the parent's no-argument constructor.
     */
    public MendProjectVitalsDto(Date lastScan, MendUserInfoDto lastUserScanned, String requestToken, Date lastSourceFileMatch, String lastScanComment, Date projectCreationDate, Map<String, String> extraProperties, long libraryCount) {
        this.lastScan = lastScan;
        this.lastUserScanned = lastUserScanned;
        this.requestToken = requestToken;
        this.lastSourceFileMatch = lastSourceFileMatch;
        this.lastScanComment = lastScanComment;
        this.projectCreationDate = projectCreationDate;
        this.extraProperties = extraProperties;
        this.libraryCount = libraryCount;
    }

    /**
     * Leaves every field unset: references stay null and libraryCount stays 0.
     */
    public MendProjectVitalsDto() {
    }
}
