package via;

import java.util.Set;

/**
 * Pairs a name with a value set; getValues returns the held set itself.
 */
public final class NamedValues<Values> {
	public final String name;
	private final Set<Values> values;
	public NamedValues(String name, Set<Values> values) {
		super();
		this.name = name;
		this.values = values;
	}
	public final Set<Values> getValues() {
		return values;
	}
}
