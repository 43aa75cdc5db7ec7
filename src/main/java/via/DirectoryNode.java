/*
 * A container node for a directory, named after the last segment of its path. getDescendants
 * extends the parent class's result with the descendants of every child directory, recursing down
 * the directory tree.
 */
package via;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DirectoryNode extends Method2 {

	private String path;
	private List<DirectoryNode> children = new ArrayList<>();
	private Set<String> exports = new HashSet<>();
	private Set<String> imports = new HashSet<>();

	public DirectoryNode() {
		super();
	}

	public DirectoryNode(String path) {
		// Example: path "/work/app/src" gives name "src", while path keeps the full string.
		this.name = Paths.get(path).getFileName().toString();
		this.path = path;
	}
	
	@Override
	public final boolean isContainer() {
		return true;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public <T, R> T accept(TypeVisitor<T, R> visitor, R state) {
		return visitor.visit(this, state);
	}
	
	@Override
	public Set<Method2> getDescendants() {
		Set<Method2> descendants = super.getDescendants();
		// Each child contributes its own recursive result, so nested directories are flattened
		// into one set.
		this.children.forEach( child -> {
			descendants.addAll(child.getDescendants());
		});
		
		return descendants;
	}

}
