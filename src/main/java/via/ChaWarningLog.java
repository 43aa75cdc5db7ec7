package via;

import java.util.Iterator;

import com.google.common.collect.Iterators;
import com.ibm.wala.core.util.warnings.Warnings;

/**
 * The problems found while class hierarchies were built.
 */
public final class ChaWarningLog {

    private ChaWarningLog() {
    }

    /**
     * A lazy view over WALA's global warning list, wrapping each warning as it is reached.
     */
    public static Iterator<ChaWarning> all() {
        return Iterators.transform(Warnings.iterator(), ChaWarning::new);
    }
}
