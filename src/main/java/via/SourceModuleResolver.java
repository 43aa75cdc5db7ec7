/*
 * Static entry point that resolves a module through a globally set factory, retrying with the
 * module file's parent directory as the first argument when the first attempt throws.
 */
package via;

import java.io.File;

public final class SourceModuleResolver {
	/**
	 * Shared by all callers and must be assigned before resolve runs; while it is null, resolve
	 * throws a RuntimeException.
	 */
	public static ModuleFactory factory = null;
    public static ModuleSource resolve(File packageJson, File moduleFile) {
        if (factory == null) {
			throw new RuntimeException("Source file module factory was not initialized");
		}
        ModuleSource moduleFile2 = null;
        try {
        	moduleFile2 = factory.resolve(packageJson, moduleFile);
        } catch (Exception e) {
        	moduleFile2 = factory.resolve(moduleFile.getParentFile(), moduleFile);
        }
    	return moduleFile2;
    }
}
