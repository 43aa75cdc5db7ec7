/*
 * Transpiles a script to a sibling file named with "_transpiled.js" and walks the result with a
 * ReferenceVisitor. Each referenced dependency is collected together with the script's directory
 * and the line where it appears.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Finds the module dependencies referenced in a script file.
 * */
public final class ModuleDependencyFinder implements DependencyFinder {

  public static Set<DependencyRef> findDependencies(String path)
      throws IOException, ExecutionException {
    Set<DependencyRef> dependencyItems = new HashSet<>();

      var canonicalParentPath = new File(path);
      var file = canonicalParentPath.getAbsoluteFile().getParentFile();
      var alteredFilePath = file.getCanonicalPath();
      // Replaces every ".js" occurrence, so "app.js" becomes "app_transpiled.js" in the same
      // directory.
      var alteredFileName = canonicalParentPath.getName().replace(".js", "_transpiled.js");
      var alteredFile = new File(alteredFilePath, alteredFileName);
      var transpiledCode = ScriptTranspiler.transpile(canonicalParentPath, alteredFile, file);

      // The recorded path is the directory's absolute path, not the script file's path.
      transpiledCode.visit(
          new ReferenceVisitor(
              (dependency, line) ->
                  dependencyItems.add(new DependencyRef(dependency, file.getAbsolutePath(), line))));
    return dependencyItems;
  }

  @Override
  public final int hashCode() {
    throw null;
  }

  @Override
  public final boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (o.getClass().equals(getClass())) {
      throw null;
    }
    return false;
  }

  @Override
  public final String toString() {
    throw null;
  }
}
