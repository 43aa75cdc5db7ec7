package via;

import com.ibm.wala.core.util.warnings.Warning;

/**
 * A problem found while a class hierarchy was built, such as a missing superclass.
 */
public final class ChaWarning {

    private final Warning warning;

    ChaWarning(Warning warning) {
        this.warning = warning;
    }

    /**
     * The text of the warning WALA recorded.
     */
    public String getMessage() {
        return warning.getMsg();
    }
}
