/*
 * Jackson model of a lerna.json file: the npm client, the package globs, the useWorkspaces flag
 * and the nested command section. Unknown keys are ignored. LernaUtils reads packages only when
 * useWorkspaces is false.
 */
package org.lorlerix.agent.dependency.resolver.js.lerna.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

import org.lorlerix.agent.dependency.resolver.js.npm.dto.WorkspaceDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LernaJson {

	/**
	 * Defaults to "npm" when the file names no client.
	 */
	@JsonProperty("npmClient")
	private String client = "npm";

	/**
	 * The custom WorkspaceDeserializer builds this list instead of Jackson's default list
	 * handling; when the key is absent, the list stays empty.
	 */
	@JsonProperty("packages")
	@JsonDeserialize(using = WorkspaceDeserializer.class)
	private List<String> packages = new ArrayList<>();

	/**
	 * False when absent, which makes LernaUtils expand the packages list itself.
	 */
	@JsonProperty("useWorkspaces")
	private boolean useWorkspaces;

	@JsonProperty("command")
	private LernaCommand command = new LernaCommand();

	// Getters

	public String getClient() {
		return client;
	}

	public List<String> getPackages() {
		return packages;
	}

	public boolean isUseWorkspaces() {
		return useWorkspaces;
	}

	public LernaCommand getCommand() {
		return command;
	}

	// Setters

	public void setClient(String client) {
		this.client = client;
	}

	public void setPackages(List<String> packages) {
		this.packages = packages;
	}

	public void setUseWorkspaces(boolean useWorkspaces) {
		this.useWorkspaces = useWorkspaces;
	}

	public void setCommand(LernaCommand command) {
		this.command = command;
	}
}
