package via;

import java.util.HashSet;
import java.util.Set;

/**
 * Resolves the receiver of a call and expands each resolved
 * class declaration through {@link #expandGroup}.
 */
public abstract class ExpandingResolver implements TypeResolver<Method2> {

    private final StateResolver<Method2> resolver;

    public ExpandingResolver(StateResolver<Method2> resolver) {
        this.resolver = resolver;
    }

    @Override
    public final Set<Method2> typesFor(MethodInvocation2 call, ScopedValueStore<Method2> state) {
        // unpack the call
        Expression receiver = call.receiver;
        // Only a text receiver is supported; any other receiver fails here when assertions are
        // enabled.
        assert receiver instanceof TextNode;
        // resolve scope values
        Set<Method2> resolved = resolver.resolveCallTarget((TextNode) receiver, state);
        // expand class declarations, keep all other values
        Set<Method2> values = new HashSet<>();
        for (Method2 obj : resolved) {
            if (obj instanceof ClassDeclaration) {
                Set<Method2> classValues = expandGroup((ClassDeclaration) obj);
                values.addAll(classValues);
            } else {
                values.add(obj);
            }
        }
        return values;
    }

    public abstract Set<Method2> expandGroup(ClassDeclaration decl);
}
