package org.lorlerix.agent.via.api;

/**
 * Where a method of a trace sits: the project's own code, a library it brings, or the framework.
 */
public enum InvocationType {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    APPLICATION, EXTENSION, FRAMEWORK
}
