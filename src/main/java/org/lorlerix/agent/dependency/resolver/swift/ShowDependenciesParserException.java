/*
 * Checked exception thrown when the show-dependencies command fails or its JSON output cannot be
 * parsed; the two-argument form keeps the parse error as its cause, while the one-argument form
 * carries only a message.
 */
package org.lorlerix.agent.dependency.resolver.swift;

public class ShowDependenciesParserException extends Exception {
    public ShowDependenciesParserException(String errorMessage) {
        super(errorMessage);
    }

    public ShowDependenciesParserException(String errorMessage, Throwable throwable) {
        super(errorMessage, throwable);
    }
}
