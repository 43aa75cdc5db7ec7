/*
 * Wraps one class as a context source whose equality and hash follow the wrapped class, so two
 * instances for equal classes are interchangeable as map keys.
 */
package via;

/**
 * A context source that stands for exactly one class (WALA's PointType).
 */
public final class ClassContext implements ContextSource {
    final ClassInfo2 classInfo;

    public ClassContext(ClassInfo2 classInfo) {
        this.classInfo = classInfo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClassContext && classInfo.equals(((ClassContext) o).classInfo);
    }

    @Override
    public int hashCode() {
        return classInfo.hashCode();
    }

    @Override
    public String toString() {
        return "ClassContext<" + classInfo + ">";
    }
}
