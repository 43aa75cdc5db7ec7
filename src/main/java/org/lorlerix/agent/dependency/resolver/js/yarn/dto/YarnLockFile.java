/*
 * Holds a map from Yarn descriptors to lock sections plus a path string; the map is created once
 * and callers fill it through the reference that getDependencies returns.
 */
package org.lorlerix.agent.dependency.resolver.js.yarn.dto;

import java.util.HashMap;
import java.util.Map;

public class YarnLockFile {

	private String dependencyFile;
	private final Map<YarnDescriptor, YarnLockSection> descriptorToSectionMap = new HashMap<>();

	public void setDependencyFile(String dependencyDirName){
		this.dependencyFile=dependencyDirName;
	}

	public Map<YarnDescriptor, YarnLockSection> getDependencies() {
		return descriptorToSectionMap;
	}

	public String getDependencyFile() {
		return dependencyFile;
	}

}
