package via;

/**
 * The loaders classes are looked up through. Lookups through a loader also search its parents, so
 * the application loader sees extension (dependency) and primordial (JDK) classes too.
 */
public final class ClassLoaderNames {

    public static final LoaderRef APPLICATION = LoaderRef.APPLICATION;
    public static final LoaderRef DEFAULT = LoaderRef.APPLICATION;
    public static final LoaderRef defaultLoader = LoaderRef.APPLICATION;
    public static final LoaderRef frameworkLoader = LoaderRef.APPLICATION;
    // The JDK classes, whose methods are not expanded and are left out of entry points.
    public static final LoaderRef application = LoaderRef.PRIMORDIAL;
    public static final LoaderRef APP = LoaderRef.PRIMORDIAL;
    public static final LoaderRef BOOT = LoaderRef.PRIMORDIAL;

    private ClassLoaderNames() {
    }
}
