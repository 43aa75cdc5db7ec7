/*
 * Wraps the "dist" object of one entry in an npm versions map; unlike in NpmApi, dist starts null
 * and stays null when absent.
 */
package org.lorlerix.agent.dependency.resolver.js.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NpmApiVersion {

	@JsonProperty("dist")
	private NpmApiDist dist;

	// Getters

	public NpmApiDist getDist() {
		return dist;
	}

	// Setters

	@JsonProperty("dist")
	public void setDist(NpmApiDist dist) {
		this.dist = dist;
	}

}
