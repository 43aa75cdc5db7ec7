/*
 * Groups a library's extra details: distribution, download, repository and home-page addresses, a
 * package-manager repository string and a release date. All fields are plain values that start
 * null, because only the implicit no-argument constructor exists. Setters store input as given, so
 * the URL strings are not parsed or checked.
 */
package com.lorlerix.jsdk.api.model.API2.response.library;

import java.util.Date;

public class MendLibraryExtraInfoDto {
    private String distributionUrl;
    private String downloadUrl;
    /**
     * Stored and returned by reference, so changing the Date outside this object also changes the
     * release date held here.
     */
    private Date releaseDate;
    private String packageManagerRepository;
    private String homePage;
    private String repositoryUrl;

    public String getDistributionUrl() {
        return this.distributionUrl;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public Date getReleaseDate() {
        return this.releaseDate;
    }

    public String getPackageManagerRepository() {
        return this.packageManagerRepository;
    }

    public String getHomePage() {
        return this.homePage;
    }

    public String getRepositoryUrl() {
        return this.repositoryUrl;
    }

    public void setDistributionUrl(final String distributionUrl) {
        this.distributionUrl = distributionUrl;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setReleaseDate(final Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public void setPackageManagerRepository(final String packageManagerRepository) {
        this.packageManagerRepository = packageManagerRepository;
    }

    public void setHomePage(final String homePage) {
        this.homePage = homePage;
    }

    public void setRepositoryUrl(final String repositoryUrl) {
        this.repositoryUrl = repositoryUrl;
    }
}
