/*
 * Jackson binding for an npm registry response. The "versions" object maps each version string to
 * an NpmApiVersion, and a top-level "dist" object is read into NpmApiDist; every other JSON
 * property is skipped.
 */
package org.lorlerix.agent.dependency.resolver.js.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NpmApi {

	@JsonProperty("versions")
	private Map<String, NpmApiVersion> versions = new HashMap<>();

	/**
	 * Starts as an empty NpmApiDist, so getDist is non-null when the JSON has no "dist" key, but
	 * an explicit null in the JSON replaces it.
	 */
	@JsonProperty("dist")
	private NpmApiDist dist = new NpmApiDist();

	// Getters

	public Map<String, NpmApiVersion> getVersions() {
		return versions;
	}

	public NpmApiDist getDist() {
		return dist;
	}

	// Setters

	@JsonProperty("versions")
	public void setVersions(Map<String, NpmApiVersion> versions) {
		this.versions = versions;
	}

	@JsonProperty("dist")
	public void setDist(NpmApiDist dist) {
		this.dist = dist;
	}

}
