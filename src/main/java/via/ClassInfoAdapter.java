package via;

/**
 * The class information a context gives for a parameter: values are filtered to this class (WALA's
 * SingleClassFilter).
 */
public final class ClassInfoAdapter implements Adapted {
    /**
     * The single class the parameter's values are narrowed to.
     */
    final ClassInfo2 classInfo;

    public ClassInfoAdapter(ClassInfo2 classInfo) {
        this.classInfo = classInfo;
    }
}
