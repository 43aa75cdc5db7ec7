/*
 * Solver settings with do-nothing defaults: a discarding logger, a predicate that never stops
 * early, and a no-op edge listener. The problem field starts null.
 */
package via;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class SolverOptions< V > {
    public Consumer< String > logger = c -> {};
    public LanguageAnalyzer< V > problem;

    public Predicate< ProgressState > terminationPredicate = c -> false;

    public InterproceduralListener edgeListener = ( c, l ) -> {};
}
