/*
 * Reads the npmClient value of Lerna's command.bootstrap section; it defaults to an empty string
 * rather than null when the JSON omits it.
 */
package org.lorlerix.agent.dependency.resolver.js.lerna.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LernaBootstrap {

	@JsonProperty("npmClient")
	private String npmClient = "";

	// Getters

	public String getNpmClient() {
		return npmClient;
	}

	// Setters

	public void setNpmClient(String npmClient) {
		this.npmClient = npmClient;
	}
}
