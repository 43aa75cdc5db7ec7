/*
 * Checked exception thrown by parseResolvedFile when the resolved file is missing or cannot be
 * parsed; the two-argument form keeps the parse error as its cause.
 */
package org.lorlerix.agent.dependency.resolver.swift;

public class ResolvedParserException extends Exception {
    public ResolvedParserException(String errorMessage) {
        super(errorMessage);
    }

    public ResolvedParserException(String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
    }
}
