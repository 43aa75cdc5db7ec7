/*
 * Single-method contract that turns a project directory and a fallback flag into a SwiftResolved,
 * or fails with ResolvedParserException.
 */
package org.lorlerix.agent.dependency.resolver.swift;

import org.lorlerix.agent.dependency.resolver.swift.dto.SwiftResolved;

interface ResolvedParser {
    SwiftResolved parseResolvedFile(String projectDirectory, boolean asFallback) throws ResolvedParserException;
}
