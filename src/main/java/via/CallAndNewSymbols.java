package via;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Expands a class declaration to its {@code __call__} and {@code __new__} members and its entry points.
 */
public final class CallAndNewSymbols extends ExpandingResolver {

    /**
     * Creates a new instance with a state resolver.
     */
    public CallAndNewSymbols(StateResolver<Method2> resolver) {
        super(resolver);
    }

    @Override
    public final Set<Method2> expandGroup(ClassDeclaration declaration) {
        // A union view over the three sets, so a member found under several names appears once.
        return Sets.union(
                Sets.union(declaration.findAllByName("__call__"), declaration.findAllByName("__new__")),
                declaration.getEntryPoints());
    }

}
