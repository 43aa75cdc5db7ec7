/*
 * Combines a DirectoryNode with the Resolvable contract and keeps four static tables keyed by Path
 * that every instance shares. For each path the tables hold a depth, a DirectoryNode, a single
 * Method2 consumer and a set of pending consumers. clearAll empties all four at once. Per-instance
 * fields hold the owning symbol, a path, the analyzer and a label.
 */
package via;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * A lexical scope, with static tables keyed by path that {@link #clearAll()} resets.
 */
public final class ProcedureScope extends DirectoryNode implements Resolvable {
    /**
     * These maps are static: entries live until clearAll is called, no matter how many
     * ProcedureScope objects are created or dropped.
     */
    private final static Map<Path, Integer> depths = new HashMap<>();
    private final static Map<Path, DirectoryNode> pathsByKey = new HashMap<>();
    /**
     * Holds at most one consumer per path; a second put for the same Path replaces the first,
     * unlike pendingConsumers below.
     */
    private final static Map<Path, Consumer<Method2>> consumers = new HashMap<>();
    /**
     * Each path maps to a HashSet of consumers, so adding the same Consumer twice for one path
     * keeps one copy; consumer equality is by identity unless the consumer overrides it.
     */
    private final static SetMultimap<Path, Consumer<Method2>> pendingConsumers =
            Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet);
    private SymbolNode owner;
    private Path path2;
    private LanguageAnalyzer<?> source;
    private String label;

    /**
     * Resets every static table; call it between runs that reuse the same paths, since nothing in
     * this class removes single entries.
     */
    public static void clearAll() {
        depths.clear();
        pathsByKey.clear();
        consumers.clear();
        pendingConsumers.clear();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProcedureScope)) return false;
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

    @Override
    public final boolean isResolved() {
        throw null;
    }

    @Override
    public final Method2 getDelegate() {
        throw null;
    }

    @Override
    public final <T, R> T accept(TypeVisitor<T, R> visitor, R arg) {
        throw null;
    }

    @Override
    public final Set<Method2> getDescendants() {
        throw null;
    }

    @Override
    public final ARTypeEntry2 getTypeEntry() {
        throw null;
    }

    @Override
    public final void addCallSite(CallSite target, Method2 via) {
        throw null;
    }

    @Override
    public final List<Method2> getParents() {
        throw null;
    }

    @Override
    public final Set<String> getImports() {
        throw null;
    }

    @Override
    public final String getTypeName() {
        throw null;
    }

    @Override
    public final Method2 findByName(String name) {
        throw null;
    }

    @Override
    public final Set<Method2> findAllByName(String name) {
        throw null;
    }

    @Override
    public final Expression getRoot() {
        throw null;
    }

    @Override
    public final Set<String> getSymbolNames() {
        throw null;
    }

    @Override
    public final void addImport(String anImport) {
        throw null;
    }

    @Override
    public final String toString() {
        new StringBuilder().append(this.getClass().getSimpleName()).append("{");
        throw null;
    }

    @Override
    public final Set<Method2> getSubtypes() {
        throw null;
    }

    @Override
    public final Method2 getEnclosing() {
        throw null;
    }

    @Override
    public final void addParent(Method2 someClass) {
        throw null;
    }

    @Override
    public final Position2 getPosition() {
        throw null;
    }

    @Override
    public final DirectoryNode getFile() {
        throw null;
    }

    @Override
    public final String getPath() {
        throw null;
    }

    @Override
    public final Collection<Expression> getChildren() {
        throw null;
    }

    @Override
    public final Collection<Expression> getCalls() {
        throw null;
    }

    @Override
    public final String describe(boolean verbose) {
        throw null;
    }

    @Override
    public final String getDisplay() {
        throw null;
    }
}
