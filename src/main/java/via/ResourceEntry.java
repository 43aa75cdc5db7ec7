package via;

import java.io.InputStream;

/**
 * Pairs a target file name with an open stream of the resource's content.
 */
final class ResourceEntry {
	//core file name
	final String name;
	final InputStream stream;
	public ResourceEntry(String name, InputStream stream) {
		super();
		this.name = name;
		this.stream = stream;
	}
}
