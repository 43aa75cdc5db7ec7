/*
 * Runs an executable through CommandRunner, putting a shared, caller-filled argument list before
 * the two arguments of each call.
 */
package via;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

/**
 * This executable accepts arguments for a session
 * + the actual parameters
 */
public final class ArgumentAccumulatingRunner extends CommandRunner {

    /**
     * This list is public and mutable; runWith copies it at each call, so later changes affect
     * only later runs.
     */
    public List<String> arguments = new LinkedList<>();

    public ArgumentAccumulatingRunner(String exe, Consumer<String> log) {
        super(exe, log);
    }

    public final String runWith(String a1, String a2) {
        final LinkedList<String> res = new LinkedList<>(arguments);
        res.addAll(Arrays.asList(a1, a2));
        return execute2(res);
    }
}
