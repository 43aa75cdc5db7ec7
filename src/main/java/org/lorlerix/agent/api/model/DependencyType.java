package org.lorlerix.agent.api.model;

public enum DependencyType {
    /**
     * A resolver reports one of these through getDependencyType.
     */
    MAVEN, JAVA, NPM, NUGET, PYTHON, R, SWIFT
}
