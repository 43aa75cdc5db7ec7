/*
 * Strategy for turning a package.json file and a module file into a ModuleSource.
 */
package via;

import java.io.File;

public interface ModuleFactory {
	ModuleSource resolve(File packageJson, File moduleFile);
}
