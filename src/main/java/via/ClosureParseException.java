/*
 * Carries the set of compiler error messages from a failed parse and prints them in its string
 * form.
 */
package via;

import java.util.Set;

public final class ClosureParseException extends RuntimeException {
    private Set<String> compilerErrors;

    public ClosureParseException(final Set<String> jsErrors){
        this.compilerErrors = jsErrors;
    }

    @Override
    public final String toString() {
        return "ClosureParseFailure{" +
                "compilerErrors=" + compilerErrors +
                '}';
    }
}
