package via;

/**
 * Names a language runtime model that ships with the program: its resource files and the package
 * they form.
 */
public abstract class RuntimeInfoBase {
    /** the resource paths of the runtime's files */
    protected String[] files;
    /** the name of the package the files form */
    protected String packageName;

    /**
     * Returns the array itself, not a copy; null until something sets it.
     */
    public String[] getFiles() {
        return files;
    }

    public String getPackageName() {
        return packageName;
    }
}
