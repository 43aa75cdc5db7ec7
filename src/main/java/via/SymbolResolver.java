/*
 * Resolves a name to declarations in three stages. It first takes the values the state holds for
 * the name in its scope. If there are none, it walks outward through the enclosing scopes, and if
 * that also finds nothing it takes every root's matches by name. Subclasses can narrow which
 * scopes the walk searches by overriding isVisible.
 */
package via;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Resolves scopes and values declared in file-system roots.
 */
public class SymbolResolver implements StateResolver<Method2> {

    private final Set<DirectoryNode> roots;

    public SymbolResolver(Set<DirectoryNode> roots) {
        this.roots = roots;
    }

    @Override
    public final Set<Method2> unknownTargets() {
        return Collections.emptySet();
    }

    /**
     * Collects the call targets of the given expression from the state,
     * falling back to the enclosing scopes and then to all roots.
     */
    @Override
    public Set<Method2> resolveCallTarget(TextNode expr, ScopedValueStore<Method2> state) {
        Method2 ns = expr.getScope();
        String method = expr.getText();

        // Each later stage runs only when the earlier ones found nothing.
        Set<Method2> values = state.resolveValues(ns, method);
        if (values.isEmpty()) {
            values.addAll(collectSymbols(expr));
        }
        if (values.isEmpty()) {
            Set<Method2> found = roots.stream().map(r -> r.findAllByName(expr.getText()))
                    .flatMap(Collection::stream).collect(Collectors.toSet());
            values.addAll(found);
        }
        return values;
    }

    protected Set<Method2> collectSymbols(TextNode expr) {
        String name = expr.getText();
        // The scope that declares the name ends the walk if searching it finds nothing.
        Method2 target = DependencyHashes.findDeclaringScope(expr.getScope(), name);

        Set<Method2> symbols = new HashSet<>();
        Method2 root = expr.getScope();

        // Stops once a match is found or the walk passes the outermost scope, where getScope
        // yields null.
        while (!isDone(symbols, root)) {
            // Scopes that are not visible are passed over without being searched.
            if (!isVisible(root)) {
                root = root.getScope();
                continue;
            }

            // Each step replaces the set, so only the innermost scope with a match contributes.
            symbols = root.getDescendants().stream().filter(s -> s.getName().equals(name)).collect(Collectors.toSet());
            // When a class has no match, its parent classes are searched by name and their results
            // are joined.
            if (root instanceof ClassDeclaration && !isDone(symbols, root)) {
                symbols.addAll(((ClassDeclaration) root).getParentClasses().stream().map(p -> p.findAllByName(name))
                        .reduce(new HashSet<>(), Sets::union)
                );
            }
            // An empty search of the declaring scope ends the walk with no symbols instead of
            // continuing outward.
            if (root == target && symbols.isEmpty()) {
                break;
            }
            root = root.getScope();
        }
        return symbols;
    }

    protected boolean isVisible(Method2 scope) {
        return true;
    }

    private static boolean isDone(Set<Method2> symbols, Method2 scope) {
        if (!symbols.isEmpty()) return true;
        return scope == null;
    }
}
