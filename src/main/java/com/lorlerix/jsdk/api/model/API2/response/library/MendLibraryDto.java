package com.lorlerix.jsdk.api.model.API2.response.library;

import com.lorlerix.jsdk.api.model.API2.response.common.MendEntityDto;
import com.lorlerix.jsdk.api.model.API2.response.license.MendCopyrightReferenceDto;
import com.lorlerix.jsdk.api.model.API2.response.license.MendLibraryLicenseDto;

import java.util.Collection;
import java.util.Map;

public class MendLibraryDto extends MendEntityDto {
    /**
     * The fixed value is what Java serialization compares when it reads an instance back; changing
     * it makes streams written with the old value fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7666562432985544698L;
    private String artifactId;
    private String groupId;
    private String version;
    private String architecture;
    private String languageVersion;
    private String classifier;
    private String extension;
    private String sha1;
    private String description;
    private String type;
    /**
     * A wrapper Boolean with three states: true, false, and null for not set; unboxing it into a
     * primitive boolean throws NullPointerException when it is null.
     */
    private Boolean directDependency;
    /**
     * A free-form string map kept separate from the typed extraInformation below; nothing here
     * keeps the two in step, so either, both or neither may be set.
     */
    private Map<String, String> extraInfo;
    private MendLibraryExtraInfoDto extraInformation;
    /**
     * The collection fields keep exactly the instance passed to the setter, and neither null nor
     * empty is normalized. Callers must handle null, and a caller that changes the returned
     * collection changes this object.
     */
    private Collection<MendLibraryLicenseDto> licenses;
    private Collection<MendCopyrightReferenceDto> copyrightReferences;
    private MendNoticeDto noticeReference;
    private MendProprietaryInfoDto proprietaryInfo;
    /**
     * Each element records where the library was found, by local path and dependency file; see
     * MendLibraryLocationDto.
     */
    private Collection<MendLibraryLocationDto> locations;

    public String getArtifactId() {
        return this.artifactId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getVersion() {
        return this.version;
    }

    public String getArchitecture() {
        return this.architecture;
    }

    public String getLanguageVersion() {
        return this.languageVersion;
    }

    public String getClassifier() {
        return this.classifier;
    }

    public String getExtension() {
        return this.extension;
    }

    public String getSha1() {
        return this.sha1;
    }

    public String getDescription() {
        return this.description;
    }

    public String getType() {
        return this.type;
    }

    /**
     * May return null, so test it against null or compare with Boolean.TRUE.equals(...) before
     * treating it as a boolean.
     */
    public Boolean getDirectDependency() {
        return this.directDependency;
    }

    public Map<String, String> getExtraInfo() {
        return this.extraInfo;
    }

    public MendLibraryExtraInfoDto getExtraInformation() {
        return this.extraInformation;
    }

    public Collection<MendLibraryLicenseDto> getLicenses() {
        return this.licenses;
    }

    public Collection<MendCopyrightReferenceDto> getCopyrightReferences() {
        return this.copyrightReferences;
    }

    public MendNoticeDto getNoticeReference() {
        return this.noticeReference;
    }

    public MendProprietaryInfoDto getProprietaryInfo() {
        return this.proprietaryInfo;
    }

    public Collection<MendLibraryLocationDto> getLocations() {
        return this.locations;
    }

    public void setArtifactId(final String artifactId) {
        this.artifactId = artifactId;
    }

    public void setGroupId(final String groupId) {
        this.groupId = groupId;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public void setArchitecture(final String architecture) {
        this.architecture = architecture;
    }

    public void setLanguageVersion(final String languageVersion) {
        this.languageVersion = languageVersion;
    }

    public void setClassifier(final String classifier) {
        this.classifier = classifier;
    }

    public void setExtension(final String extension) {
        this.extension = extension;
    }

    public void setSha1(final String sha1) {
        this.sha1 = sha1;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setDirectDependency(final Boolean directDependency) {
        this.directDependency = directDependency;
    }

    public void setExtraInfo(final Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setExtraInformation(final MendLibraryExtraInfoDto extraInformation) {
        this.extraInformation = extraInformation;
    }

    /**
     * Stores the caller's collection itself, not a copy, so later changes the caller makes to it
     * show up here.
     */
    public void setLicenses(final Collection<MendLibraryLicenseDto> licenses) {
        this.licenses = licenses;
    }

    public void setCopyrightReferences(final Collection<MendCopyrightReferenceDto> copyrightReferences) {
        this.copyrightReferences = copyrightReferences;
    }

    public void setNoticeReference(final MendNoticeDto noticeReference) {
        this.noticeReference = noticeReference;
    }

    public void setProprietaryInfo(final MendProprietaryInfoDto proprietaryInfo) {
        this.proprietaryInfo = proprietaryInfo;
    }

    public void setLocations(final Collection<MendLibraryLocationDto> locations) {
        this.locations = locations;
    }
}
