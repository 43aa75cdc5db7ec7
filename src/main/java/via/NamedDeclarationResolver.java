package via;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Resolves an identifier to the equally named members of the nearest enclosing scope
 * that is not a class declaration and has such members.
 */
public final class NamedDeclarationResolver extends SymbolResolver {

    public NamedDeclarationResolver(Set<DirectoryNode> roots) {
        super(roots);
    }
    
    @Override
    public final Set<Method2> collectSymbols(TextNode identifier) {
        Method2 parent = identifier.getParent();
        String name = identifier.getText();
        // Searches from the innermost scope outward; the first scope with any matching member
        // wins, and outer matches are ignored.
        while (parent != null) {
            Set<Method2> members;
            // Class declarations are skipped entirely, so their members never match here.
            if (!(parent instanceof ClassDeclaration)
                    && !(members = parent.getChildScopes().stream().filter(method -> method.getName().equals(name))
                    .collect(Collectors.toSet()))
                    .isEmpty()) {
                return members;
            }
            parent = parent.getParent();
        }
        // Returned when no scope has a member of that name.
        return Collections.emptySet();
    }

}
