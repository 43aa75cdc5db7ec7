/*
 * Expands a class declaration into a new mutable hash set of its entry points; the state resolver
 * is only handed to the superclass.
 */
package via;

import com.google.common.collect.Sets;

import java.util.Set;

public final class HashSetResolver extends ExpandingResolver {
    public HashSetResolver(final StateResolver< Method2 > tenure) {
        super(tenure);
    }

    @Override
    public final Set< Method2 > expandGroup(final ClassDeclaration proc ) {
        /* Collecting the entry points into a new set */
        return Sets.newHashSet(proc.getEntryPoints());
    }
}
