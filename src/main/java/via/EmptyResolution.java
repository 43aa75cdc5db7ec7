package via;

import com.ibm.wala.util.intset.EmptyIntSet;

/**
 * The empty set of node numbers.
 */
public final class EmptyResolution extends ResolutionResult2 {

    public static final EmptyResolution INSTANCE = new EmptyResolution();

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private EmptyResolution() {
        super(EmptyIntSet.instance);
    }
}
