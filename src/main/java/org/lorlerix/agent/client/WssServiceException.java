package org.lorlerix.agent.client;

/**
 * A request to the server failed: it could not be sent, or the server refused it.
 */
public class WssServiceException extends Exception {

    /**
     * Used for server refusals; send failures take the form with a cause.
     */
    public WssServiceException(String message) {
        super(message);
    }

    public WssServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
