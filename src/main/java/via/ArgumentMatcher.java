package via;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Maps argument values to formal parameters.
 *
 * Certain languages allow variable argument assignments such as
 * passing singular of multiple values into a collection parameter.
 * This is what the following example in Python shows:
 *
 * .. code block:: python
 *
 *      def run(*args): ...
 *
 *      run(1)      # args == [1]
 *      run(1, 2)   # args == [1, 2]
 */
public class ArgumentMatcher {

    /**
     * Binds the argument values of the call to the parameters of the callee.
     */
    public final List<ParamBinding<Method2>> bindArguments(MethodNode domain,
                                                           MethodInvocation2 call, List<Set<Method2>> arguments) {
        List<ParamBinding<Method2>> bindings;
        // With an unpack argument the positions are unknown, so every parameter gets the union of
        // all argument values.
        if (hasUnpackArgument(call)) {
            // an unpacked argument: every parameter may receive any of the values
            Set<Method2> values = arguments.stream().reduce(Sets.newHashSet(), Sets::union);
            bindings = domain.getArguments()
                    .stream()
                    .map(param -> new ParamBinding<>(domain, param, values))
                    .collect(Collectors.toList());
            bindings.addAll(varargsBindings(Lists.<Set<Method2>>newArrayList(values), domain, call));
            List<Set<Method2>> kwargs = new LinkedList<>();
            kwargs.add(values);
            // One copy of the union is added per named parameter; with no named parameters the
            // list still holds one.
            int kwargsCount = call.getNamedParameters().size();
            // add the same values for every named parameter
            for (int i = 1; i < kwargsCount; i++) {
                kwargs.add(values);
            }
            bindings.addAll(kwargsBindings(kwargs, domain, call));
            return bindings;
        }

        // otherwise
        int varargCount = arguments.size() - call.getNamedParameters().size();
        // Extra positional arguments beyond the parameter count are passed to varargs, e.g. 3
        // positional and 2 parameters leave 1.
        int paramCount = Math.min(varargCount, domain.getArguments().size());
        List<Set<Method2>> standardArgs = arguments.subList(0, paramCount);
        List<Set<Method2>> extraArgs = arguments.subList(paramCount, varargCount);
        List<Set<Method2>> kwargs = arguments.subList(varargCount, arguments.size());

        // match argument count with parameter counts
        bindings = bindParameters(domain, standardArgs);
        // match varargs within a given call
        List<ParamBinding<Method2>> varargsBindings = varargsBindings(extraArgs, domain, call);
        bindings.addAll(varargsBindings);
        // match kwargs inside the given call
        List<ParamBinding<Method2>> kwargsBindings = kwargsBindings(kwargs, domain, call);
        bindings.addAll(kwargsBindings);
        return bindings;
    }

    static boolean hasUnpackArgument(MethodInvocation2 call) {
        return call.arguments.stream().anyMatch(arg -> arg instanceof UnpackArgument2);
    }

    private static List<ParamBinding<Method2>>
    bindParameters(MethodNode domain, List<Set<Method2>> arguments) {
        List<ParamBinding<Method2>> bindings = new ArrayList<>();
        // Arguments are bound to parameters by position; the caller keeps the list no longer than
        // the parameter list.
        for (int i = 0; i < arguments.size(); i++) {
            Set<Method2> values = arguments.get(i);
            String param = domain.getArguments().get(i);
            ParamBinding<Method2> binding = new ParamBinding<>(domain, param, values);
            bindings.add(binding);
        }
        return bindings;
    }

    /**
     * Matches variable-length arguments to the corresponding
     * parameter string.
     *
     * If the language parameter does not support this feature, or it does not apply to
     * this function, the method simply returns an empty list.
     * @param domain the context of the invocation
     * @param call the source method call
     * @return the variable-argument to parameter string mapping
     */
    protected List<ParamBinding<Method2>>
    varargsBindings(List<Set<Method2>> arguments, MethodNode domain, MethodInvocation2 call) {
        return Collections.emptyList();
    }

    /**
     * Matches keyword arguments to parameters; returns an empty list by default.
     */
    protected List<ParamBinding<Method2>>
    kwargsBindings(List<Set<Method2>> arguments, MethodNode domain, MethodInvocation2 call) {
        return Collections.emptyList();
    }
}
