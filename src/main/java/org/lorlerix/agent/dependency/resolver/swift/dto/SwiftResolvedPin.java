package org.lorlerix.agent.dependency.resolver.swift.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A pin of Package.resolved: version 1 names it by "package" and "repositoryURL", versions 2 and
 * 3 by "identity" and "location". Missing values read as "".
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SwiftResolvedPin {

    private String identity = "";
    @JsonProperty("package")
    private String packageName = "";
    private String repositoryURL = "";
    private String location = "";
    private State state = new State();

    /**
     * The identity, or for version 1 the one the package manager gives: the last part of the url
     * in lower case, without ".git".
     */
    @JsonIgnore
    public String getUniqueID() {
        // Versions 2 and 3 give identity, which is used as it is.
        if (!identity.isEmpty()) {
            return identity;
        }
        // repositoryURL is used for version 1, and location otherwise. When both are empty the
        // result is "".
        String url = !repositoryURL.isEmpty() ? repositoryURL : location;
        String last = url.replaceAll("/+$", "");
        // With no slash, lastIndexOf gives -1 and the whole string is kept.
        last = last.substring(last.lastIndexOf('/') + 1).toLowerCase();
        // Checked after lower-casing, so ".GIT" is removed too.
        return last.endsWith(".git") ? last.substring(0, last.length() - ".git".length()) : last;
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class State {
        private String revision = "";
        private String version = "";

        /**
         * A JSON null becomes "", so callers compare without null checks.
         */
        public void setRevision(String revision) {
            this.revision = revision == null ? "" : revision;
        }

        public void setVersion(String version) {
            this.version = version == null ? "" : version;
        }
    }
}
