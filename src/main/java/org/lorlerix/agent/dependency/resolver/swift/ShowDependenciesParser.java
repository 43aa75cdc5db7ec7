/*
 * Single-method contract that turns a project directory into a SwiftShowDependencies tree, or
 * fails with ShowDependenciesParserException.
 */
package org.lorlerix.agent.dependency.resolver.swift;

import org.lorlerix.agent.dependency.resolver.swift.dto.SwiftShowDependencies;

interface ShowDependenciesParser {
    SwiftShowDependencies parseShowDependencies(String projectDirectory) throws ShowDependenciesParserException;
}
