/*
 * Maps Lerna's "command" object and keeps only its "bootstrap" section; a fresh LernaBootstrap is
 * the default, so getBootstrap is non-null when the key is absent.
 */
package org.lorlerix.agent.dependency.resolver.js.lerna.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LernaCommand {

	@JsonProperty("bootstrap")
	private LernaBootstrap bootstrap = new LernaBootstrap();

	// Getters

	public LernaBootstrap getBootstrap() {
		return bootstrap;
	}

	// Setters

	public void setBootstrap(LernaBootstrap bootstrap) {
		this.bootstrap = bootstrap;
	}
}
