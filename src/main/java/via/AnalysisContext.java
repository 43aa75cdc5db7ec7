package via;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.Transformer;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

/**
 * What the solver needs from a language: its states, transformers, files, call targets and
 * argument bindings.
 */
public interface AnalysisContext {

    InvocationFilter getFilter();

    AnalysisState restrictState(ARType type, AnalysisState state);

    Transformer createTransformer(AnalysisNode node);

    void recordMethodMapping(AnalysisState state, ARMethod method);

    Set<ARType> getSuperTypes(ARType type);

    AnalysisState createEmptyState();

    String getSuperKeyword();

    /** Prepares the context before the solver's first round. */
    void initialize();

    /** The empty state, shared by the analyses of imported files. */
    AnalysisState emptyState();

    Transformer transformerFor(AnalysisNode node);

    Loader loader();

    /** Whether the invocation is to be followed into the target in the given state. */
    boolean isApplicable(AnalysisState state, ARInvocation invocation, ARType target);

    /** Targets the language adds for a receiver, beyond methods, files and constructors. */
    Set<ARType> resolveTargets(ARType receiver);

    ARFile loadFile(String path);

    /** Binds the argument types of the call to the parameters of the method. */
    Collection<Binding> bindArguments(ARMethod method, MethodInvocation call, List<Set<ARType>> arguments);

    void onConstructorExit(AnalysisState state, ARMethod constructor);

    /**
     * Tells which files are loaded and which imports are followed.
     */
    interface Loader {
        /**
         * Decides, per import and in the given state, whether its file is read.
         */
        boolean shouldLoad(TypeAnalysisState state, Import imp);

        /**
         * Overloaded by argument: an import, or a type, already loaded.
         */
        boolean isLoaded(Import imp);

        boolean isLoaded(ARType type);
    }

    /**
     * A name of a scope bound to types.
     */
    final class Binding {
        /**
         * The fields are final, but the targets set is not copied, so it stays mutable.
         */
        public final ARType type;
        public final String name;
        public final Set<ARType> targets;

        /**
         * Keeps the caller's targets set itself; the caller's later changes show in the binding.
         */
        public Binding(ARType type, String name, Set<ARType> targets) {
            this.type = type;
            this.name = name;
            this.targets = targets;
        }
    }
}
