/*
 * Holds one node of pnpm ls JSON output: the package name (read from the from key), version,
 * resolved value, install path, and nested maps of dependencies, dev and optional dependencies
 * keyed by name, each again a PnpmLsJson. The map getters return an empty map instead of null.
 * equals and hashCode compare every field through those getters, so a node with a missing map
 * equals one with an empty map. The resolver relies on this equality when it puts nodes in a set
 * to drop duplicates.
 */
package org.lorlerix.agent.dependency.resolver.js.pnpm.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PnpmLsJson {
    /**
     * The JSON key from, not name, fills this field; the setter carries the same mapping.
     */
    @JsonProperty("from")
    private String name;
    @JsonProperty("dependencies")
    private Map<String, PnpmLsJson> dependencies;
    @JsonProperty("devDependencies")
    private Map<String, PnpmLsJson> devDependencies;
    @JsonProperty("optionalDependencies")
    private Map<String, PnpmLsJson> optionalDependencies;
    @JsonProperty("resolved")
    private String resolved;
    @JsonProperty("version")
    private String version;
    @JsonProperty("path")
    private String path;

    /**
     * Returns the live map when present, so changes to it reach this object; otherwise a fresh
     * empty map is made on each call, and writes to it are lost.
     */
    public Map<String, PnpmLsJson> getDependencies() {
        return dependencies == null ? new HashMap<>() : dependencies;
    }

    public Map<String, PnpmLsJson> getOptionalDependencies() {
        return optionalDependencies == null ? new HashMap<>() : optionalDependencies;
    }

    public Map<String, PnpmLsJson> getDevDependencies() {
        return devDependencies == null ? new HashMap<>() : devDependencies;
    }

    public String getName() {
        return name;
    }

    public String getResolved() {
        return resolved;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Gives name-version, for example react-18.2.0; just the name when the version is missing; and
     * an empty string when there is no name. The resolver uses this form when it logs a node it
     * skips.
     */
    public String toString() {
        if (this.name != null && this.version != null) {
            return this.name + '-' + this.version;
        } else if (this.name != null) {
            return this.name;
        } else {
            return "";
        }
    }

    public String getPath() {
        return path;
    }

    @JsonProperty("from")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("dependencies")
    public void setDependencies(Map<String, PnpmLsJson> dependencies) {
        this.dependencies = dependencies;
    }

    @JsonProperty("devDependencies")
    public void setDevDependencies(Map<String, PnpmLsJson> devDependencies) {
        this.devDependencies = devDependencies;
    }

    @JsonProperty("optionalDependencies")
    public void setOptionalDependencies(Map<String, PnpmLsJson>
                                                optionalDependencies) {
        this.optionalDependencies = optionalDependencies;
    }

    @JsonProperty("resolved")
    public void setResolved(String resolved) {
        this.resolved = resolved;
    }

    @JsonProperty("version")
    public void setVersion(String version) {
        this.version = version;
    }

    @JsonProperty("path")
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof PnpmLsJson)) return false;
        final PnpmLsJson other = (PnpmLsJson) o;
        // canEqual lets a subclass that overrides it refuse equality, which keeps the relation
        // symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name))
            return false;
        final Object this$dependencies = this.getDependencies();
        final Object other$dependencies = other.getDependencies();
        if (this$dependencies == null ? other$dependencies != null : !this$dependencies.equals(other$dependencies))
            return false;
        final Object this$devDependencies = this.getDevDependencies();
        final Object other$devDependencies = other.getDevDependencies();
        if (this$devDependencies == null ? other$devDependencies != null : !this$devDependencies.equals(other$devDependencies))
            return false;
        final Object this$optionalDependencies = this.getOptionalDependencies();
        final Object other$optionalDependencies = other.getOptionalDependencies();
        if (this$optionalDependencies == null ? other$optionalDependencies != null : !this$optionalDependencies.equals(other$optionalDependencies))
            return false;
        final Object this$resolved = this.getResolved();
        final Object other$resolved = other.getResolved();
        if (this$resolved == null ? other$resolved != null : !this$resolved.equals(other$resolved))
            return false;
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version))
            return false;
        final Object this$path = this.getPath();
        final Object other$path = other.getPath();
        if (this$path == null ? other$path != null : !this$path.equals(other$path))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PnpmLsJson;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $dependencies = this.getDependencies();
        result = result * PRIME + ($dependencies == null ? 43 : $dependencies.hashCode());
        final Object $devDependencies = this.getDevDependencies();
        result = result * PRIME + ($devDependencies == null ? 43 : $devDependencies.hashCode());
        final Object $optionalDependencies = this.getOptionalDependencies();
        result = result * PRIME + ($optionalDependencies == null ? 43 : $optionalDependencies.hashCode());
        final Object $resolved = this.getResolved();
        result = result * PRIME + ($resolved == null ? 43 : $resolved.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        final Object $path = this.getPath();
        result = result * PRIME + ($path == null ? 43 : $path.hashCode());
        return result;
    }
}
