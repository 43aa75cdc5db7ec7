/*
 * Wraps a map from message code to a set of message strings as the outcome of one analysis, with
 * equality and hashing delegated to that map.
 */
package lorlerix.analysis.vulnerabilities;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lorlerix.analysis.utils.MessageCode;

/**
 * Result of EUA
 */
public class EuaResult {
	private Map<MessageCode, Set<String>> euaCodeToMessages;

	public EuaResult(Map<MessageCode, Set<String>> euaCodeToMessages) {this.euaCodeToMessages = euaCodeToMessages;}

	public Map<MessageCode, Set<String>> getEuaCodeToMessages() {
		return euaCodeToMessages;
	}

	public void setEuaCodeToMessages(Map<MessageCode, Set<String>> euaCodeToMessages) {
		this.euaCodeToMessages = euaCodeToMessages;
	}

	@Override public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof EuaResult))
			return false;
		EuaResult result = (EuaResult) o;
		// Two results are equal when their maps are equal, including when both maps are null.
		return Objects.equals(getEuaCodeToMessages(), result.getEuaCodeToMessages());
	}

	@Override public int hashCode() {
		return Objects.hash(getEuaCodeToMessages());
	}
}
