/*
 * Holds one log message: the debug text, plus an optional message code and user-facing text, with
 * equality and hashing over all three fields.
 */
package lorlerix.analysis.utils;

import java.util.Objects;

public class ViaMessage {
    private final String viaDebugLogMessage;
    /**
     * Null when built with the single-argument constructor.
     */
    private String displayedToUser;
    private MessageCode messageCode;

    public ViaMessage(String viaDebugLogMessage) {
        this.viaDebugLogMessage = viaDebugLogMessage;
    }

    public ViaMessage(String viaDebugLogMessage, MessageCode messageCode, String displayedToUser) {
        this(viaDebugLogMessage);
        this.messageCode = messageCode;
        this.displayedToUser = displayedToUser;
    }

    public String toStringRepresentation() {
        String errorCodeMessage = "";
        if(isError()) {
            errorCodeMessage = messageCode.toString();
        }
        // Without a code the result starts with a space, e.g. " Disk full" for the display text
        // "Disk full".
        return String.format("%s %s", errorCodeMessage, displayedToUser);
    }

    public MessageCode getMessageCode() {
        return messageCode;
    }

    @Override
    public String toString() {
        StringBuilder logMessage = new StringBuilder();
        if(isError()) {
            logMessage.append(messageCode.toString());
        }
        // The separator is always added, so an uncoded message renders as ", " followed by the
        // debug text.
        logMessage.append(", ");
        logMessage.append(viaDebugLogMessage);
        return logMessage.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViaMessage that = (ViaMessage) o;
        return Objects.equals(viaDebugLogMessage, that.viaDebugLogMessage) &&
                Objects.equals(displayedToUser, that.displayedToUser) &&
                messageCode == that.messageCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(viaDebugLogMessage, displayedToUser, messageCode);
    }

    public boolean isError() {
        // Any message that carries a code counts as an error, whatever that code is.
        return messageCode != null;
    }

    public boolean isInternal() {
        // The code's own isEuaInternal decides; uncoded messages are never internal.
        return (messageCode != null) && (messageCode.isEuaInternal());
    }
}
