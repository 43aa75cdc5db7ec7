/*
 * Holds the shasum and tarball strings of an npm "dist" object as Jackson reads them; both stay
 * null when the JSON lacks them, and unknown properties are ignored.
 */
package org.lorlerix.agent.dependency.resolver.js.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NpmApiDist {

	@JsonProperty("shasum")
	private String shasum;

	@JsonProperty("tarball")
	private String tarball;

	// Getters

	public String getShasum() {
		return shasum;
	}

	public String getTarball() {
		return tarball;
	}

	// Setters

	@JsonProperty("shasum")
	public void setShasum(String shasum) {
		this.shasum = shasum;
	}

	@JsonProperty("tarball")
	public void setTarball(String tarball) {
		this.tarball = tarball;
	}
}
