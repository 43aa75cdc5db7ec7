/*
 * Copies classpath resources into a fresh temporary directory the first time getFiles is called,
 * then returns the same list on every later call. Subclass constructors set resourcePaths and
 * tempPrefix, which the extraction reads. loadResources opens one stream per path, going through
 * JarURLConnection when the resource lives in a jar, and getFiles writes each stream to a file in
 * the temp directory.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Baseclass to extract core file resources in os temporary folder
 */
public abstract class ResourceExtractor2 implements FileSource {

	protected String[] resourcePaths;
	protected String tempPrefix;

	private String tempDir;
	private boolean initialized = false;
	private List<File> files = null;

	@Override
	public final List<File> getFiles() {
		// The flag is set before extraction so that the nested this.getFiles() call below skips
		// this block. A failure part-way is not retried on later calls.
		if (!this.initialized) {
			this.initialized = true;
			this.tempDir = createTempDirectory(this.tempPrefix).toString();

			for (ResourceEntry entry : this.loadResources()) {
				String fileName = entry.name;
				File target = Paths.get(this.tempDir, fileName).toFile();
				InputStream source = entry.stream;
				Path destPath = target.toPath();
				try {
					// The temp directory is new, so the target should not already exist;
					// Files.copy would otherwise throw FileAlreadyExistsException, which would be
					// wrapped below.
					Files.copy(source, destPath);
				} catch (IOException e) {
					throw new RuntimeException(String.format("Cannot copy file from %s to %s", source.toString(), destPath.toString()), e);
				}
				// The nested call creates the list on first use and returns it, so the target is
				// appended to the cached list.
				this.getFiles().add(target);
			}
		}
		if (this.files == null) {
			this.files = new ArrayList<File>();
		}
		return this.files;
	}

	private Set<ResourceEntry> loadResources() {
		// ResourceEntry does not override equals, so every entry is kept, and the order in which
		// files are extracted is not fixed.
		Set<ResourceEntry> resources = new HashSet<>();

		try {
			for (String path : this.resourcePaths) {
				// Only index 1 is used: "python_core/lorlerix_runtime.py" gives
				// "lorlerix_runtime.py", and any later segments are ignored.
				String fileName = path.split("/")[1];

				URL resource = this
						.getClass()
						.getClassLoader()
						.getResource(path);
				
				ResourceEntry entry = null;
				
				if (resource.getProtocol().equals("jar")) {
					JarURLConnection connection = (JarURLConnection) resource.openConnection();
					entry = new ResourceEntry(fileName, connection.getInputStream());
				} else {
					entry = new ResourceEntry(fileName, resource.openStream());
				}

				resources.add(entry);
			}
		} catch (IOException e) {
			throw new RuntimeException(
					"Failed to load core files, check that auxiliary files are extracted successfully.", e);
		}
		return resources;
	}

	private static Path createTempDirectory(String folder) {
		try {
			// Creates a uniquely named directory whose name starts with the prefix, in the system
			// temp location.
			final Path directory = Files.createTempDirectory(folder);
			return directory;
		} catch (IOException e) {
			throw new RuntimeException(
					"Cannot create temp directory", e);
		}
	}

}
