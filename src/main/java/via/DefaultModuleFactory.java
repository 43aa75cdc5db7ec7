/*
 * Resolves a module source through ModuleLoader; if the first load throws, it retries once with
 * the module file's parent directory in place of the package.json file.
 */
package via;

import java.io.File;

public final class DefaultModuleFactory implements ModuleFactory {

	@Override
	public ModuleSource resolve(File packageJson, File moduleFile) {
		ModuleSource resolved = null;
		try {
			resolved = ModuleLoader.load(packageJson, moduleFile);
		} catch (Exception e) {
			resolved = ModuleLoader.load(moduleFile.getParentFile(), moduleFile);
		}

		return resolved;
	}
}
