package via;

import com.google.common.base.Strings;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Worklist-based interprocedural solver.
 *
 * @param <V> represents the type of values in the state table
 */
public class InterproceduralSolver2<V> implements TransformFactory<V> {
    private final SolverLogger logger;
    /* The state table used to store the results of a solver run */
    final ValueTable2<V> state;
    /* Language-specific plugin that performs the actual analysis of each
       node that is being analyzed by this solver */
    private final LanguageAnalyzer<V> problem;
    /* Transfer function cache */
    private final Map<Expression, Transformer2<ScopedValueStore<V>>>
            transferFunctions = new HashMap<>();
    /* Custom termination predicate that is tested before each step */
    private final Predicate<ProgressState> terminationPredicate;
    /* Incrementally-maintained snapshot of solver progress */
    private final ProgressState progress;
    private final ReferenceResolver<V> flowFunction;
    /* Listener that gets notified for each interprocedural edge */
    private final InterproceduralListener edgeListener;
    /* A tracer object (a no operation tracer unless debugging) */
    private Observer<V> tracer;
    /* The worklist used in the algorithm */
    private WorkList2<V> worklist;

    public InterproceduralSolver2(final Consumer<String> consumer,
                                 final LanguageAnalyzer<V> problem,
                                 final Predicate<ProgressState>
                                         terminationPredicate,
                                 final InterproceduralListener edgeListener ) {
        this.logger = new SolverLogger(consumer);
        this.problem = problem;
        this.terminationPredicate = terminationPredicate;
        this.edgeListener = edgeListener;
        // The state table is tied to this analyzer for its whole life. Separate create calls on
        // one solver add to the same table.
        this.state = new ValueTable2<V>(this.problem);
        this.progress = new ProgressState();
        /* Clearing the cache for procedure scope information */
        ProcedureScope.clearAll();
        // The byte argument only selects the package-private constructor; its value is ignored,
        // and the flow function keeps a reference back to this solver.
        this.flowFunction = new InvocationFlowFunction(this, (byte) 0);
    }

    /**
     * Runs the worklist to a fixpoint from the entries and returns the table built so far. Entries
     * are keyed by getType, so two entries with equal types make toMap throw
     * IllegalStateException.
     */
    @Override
    public final ValueTable<V> create(
            final Set<ARTypeEntry2> entries ) {
        /* Initialize a map from entry types to their initial states */
        Map<Method2, ScopedValueStore<V>> initializedState =
                entries.stream()
                        .collect(Collectors.toMap(ARTypeEntry2::getType,
                                c -> (ScopedValueStore<V>) problem.newState()));
        // A fresh worklist is made on every call, so a solver can be run again; the state table,
        // progress and transfer-function cache are not reset.
        this.worklist = new WorkList2<>();
        /* Setting up a tracer object for the solver debugging */
        boolean debugging = ManagementFactory.getRuntimeMXBean()
                .getInputArguments().stream()
                /* Checking whether the JVM runs in a JPDA session */
                .anyMatch(c -> {
                    // The tracer is verbose only when the JVM was started with a JDWP agent or
                    // -Xdebug, so an attached debugger shows enqueues, states and queue contents.
                    if ("-Xdebug".equals(c)) {
                        return true;
                    }
                    if (c.startsWith("-agentlib:jdwp")) {
                        return true;
                    }
                    return false;
                });
        if (debugging) {
            // Every dump and transition recording is switched on together; there is no partial
            // debug level.
            DebugSolverTracer<V> debugTracer = new DebugSolverTracer<>();
            debugTracer.dumpCfg = true;
            debugTracer.dumpStateMap = true;
            debugTracer.dumpCode = true;
            debugTracer.dumpTransitionMethods = true;
            debugTracer.recordTransitions = true;
            this.tracer = debugTracer;
        } else {
            this.tracer = new NoOpObserver<V>();
        }
        /* Enqueuing the entry node of each entry type */
        entries.forEach(c -> {
            Pair3<Expression, ScopedValueStore<V>> r =
                    new Pair3<>(
                            c.getType().beginNode(),
                            initializedState.get(c.getType())
                    );
            // The entry node is enqueued and then given its state; the loop below expects each
            // polled pair to already have a stored state.
            this.enqueue(r);
            /* Propagating the initial state for each entry point target */
            this.propagate(initializedState.get(c.getType()), r);
        });
        /* Fixpoint iteration that explores the analyzer state one node
           at a time */
        while (!this.worklist.queue.isEmpty()) {
            /* Listening for early termination */
            if (this.terminationPredicate.test(progress)) {
                // The predicate is tested before every poll. So a predicate already true on entry
                // processes no node, and the partly built table is still returned.
                this.logger.log("INFO",
                        "Stopping call graph construction due to " +
                                "termination predicate.");
                break;
            }
            if (Thread.currentThread().isInterrupted()) {
                /* Stopping the tracer if interrupted */
                this.tracer.onReset();
                // The tracer is finished before throwing so its output is complete even on
                // interruption; the interrupt flag is left set.
                throw new RuntimeException(
                        "Interprocedural solver was interrupted"
                );
            }
            // The pair leaves the queue before its node runs. Enqueueing the same pair during this
            // step therefore queues it again.
            Pair3<Expression, ScopedValueStore<V>> selectedPair =
                    this.worklist.queue.poll();
            Expression vertex =
                    selectedPair.a;
            ScopedValueStore<V> unknown =
                    selectedPair.b;
            // selectedPair.b is the context that keys the pair, not the flow. The flow that gets
            // transformed is the one propagate stored for this node and context.
            ScopedValueStore<V> state =
                    this.state.getStateForNode(selectedPair);
            /* The state of a pending node must be defined by
               construction */
            assert state != null;
            // Transfer functions are built once per node and reused, so the analyzer is not asked
            // again for a node seen before.
            ScopedValueStore<V> newState =
                    this.transferFunctions.computeIfAbsent(vertex,
                            this::getTransferFunction)
                            .transform(state);
            /* Incrementing the step count */
            this.progress.steps++;
            /* Recording the method that has been reached */
            this.progress.reachedTypes
                    .add(vertex.getMethod());
            // The size is read after the poll, so it does not count the item being processed.
            this.tracer.onUpdate(vertex, unknown, newState,
                    this.worklist.queue.size());
            /* Skipping #propagateAlongEdges for any node that ends
               up performing interprocedural propagation */
            boolean propagated = false;
            // A call site that propagated into or through a callee skips its ordinary successors;
            // if no callee changed anything, flow continues along the normal edges instead.
            if (vertex instanceof CallSite) {
                propagated =
                        this.recordCallFlow((CallSite) vertex,
                                newState, selectedPair);
            }
            if (!propagated) {
                this.propagateAlongEdges(unknown, newState,
                        vertex.successors());
            }
            // At a method exit the tracked variables are recorded first, then the exit state is
            // pushed back to every matching caller.
            if (vertex instanceof ExitNode) {
                this.recordCallers(vertex.getMethod(), newState);
                this.processCallEdge(unknown, newState,
                        vertex.getMethod());
            }
        }
        /* Stopping the tracer when the worklist is empty */
        this.tracer.onReset();
        // Nodes with no stored state read back as the analyzer's empty state.
        return ValueTable.build(this.state, problem::newEmptyState);
    }

    /**
     * Resolves the callees of a call site and performs interprocedural
     * propagation towards them.
     *
     * @param vertex represents the call site that is being solved
     * @param state  represents the vertex's updated state
     * @param pair   represents the work item of the call site
     * @return whether or not interprocedural propagation took place
     */
    private boolean recordCallFlow(final CallSite vertex,
                                   final ScopedValueStore<V> state,
                                   final Pair3<Expression, ScopedValueStore<V>>
                                           pair ) {
        /* Registering the call site within its enclosing method */
        vertex.getMethod()
                .callGraph.callSitesByMethod.putIfAbsent(vertex,
                new HashSet<>());
        // Resolution and argument binding work on a copy so the caller's computed state stays
        // unchanged.
        ScopedValueStore<V> iollirCallerState =
                state.copy();
        // Callees are resolved against the copied state, and the work item is passed so resolution
        // can read the call's node.
        List<Method2> methods =
                this.resolveCallees(vertex, iollirCallerState,
                        pair);
        // A resolved callee with no recorded call sites cannot return to any caller, so it only
        // gets a warning; the call is still processed.
        methods.stream()
                .filter(c -> c instanceof ResolvedExpression)
                .filter(c -> c.typeEntry()
                        .sources.isEmpty())
                .filter(c -> problem.isVisible(c))
                .forEach(c -> this.logger.log("WARN",
                        "Entirely detached model file" +
                                " from call site %s; the " +
                                "ModelVisitor may have" +
                                " omitted to generate the" +
                                " proper inter-procedural" +
                                " sockets",
                        vertex.describe()));
        // No callees means no interprocedural flow, so the caller propagates to its own
        // successors.
        if (methods.isEmpty()) {
            return false;
        }
        // True if any callee was answered from a summary or received a changed entry state.
        // Otherwise the caller's normal edges run.
        return this.processCallees(
                iollirCallerState,
                vertex,
                pair,
                methods
        );
    }

    /**
     * Records the values of the tracked variables of the given scope into
     * the state table.
     *
     * @param scope         represents the scope whose variables are recorded
     * @param processedFlow represents the state holding the values
     */
    private void recordCallers(final Method2 scope,
                               final ScopedValueStore<V> processedFlow ) {
        // Gathers the local names of a MethodNode plus included names that no sibling exports back
        // to this scope. Names seen twice collapse in the set.
        Set<String> allocationSites =
                new HashSet<>();
        if (scope instanceof MethodNode) {
            MethodNode procDef =
                    (MethodNode) scope;
            allocationSites.addAll(
                    procDef.localNames()
            );
        }
        /* Adding the included targets when they are unique */
        for (String includedTarget : scope.includedNames()) {
            boolean uniqueTarget =
                    isUniqueTarget(scope, includedTarget);
            if (uniqueTarget) {
                allocationSites.add(includedTarget);
            }
        }
        for (String trackedVar : allocationSites) {
            // The values are copied into the table's own set by addAll, so later changes to the
            // flow do not reach recorded results.
            Set<V> trackedVals =
                    processedFlow.getValues(scope, trackedVar);
            // Values are added to what earlier exits recorded, so the per-scope results only grow.
            this.state.resultsByNode.putIfAbsent(scope,
                    new HashMap<>());
            Map<String, Set<V>> targets =
                    this.state.resultsByNode.get(scope);
            targets.putIfAbsent(trackedVar, new HashSet<>());
            targets.get(trackedVar)
                    .addAll(trackedVals);
        }
    }

    /**
     * Creates the language-specific transfer function of a node.
     *
     * @param vertex represents the node that is being solved
     * @return the transfer function of ``vertex``
     */
    private Transformer2<ScopedValueStore<V>> getTransferFunction(
            final Expression vertex ) {
        // Reached only through computeIfAbsent, so each vertex's function is built once. The
        // shared flowFunction lets the function call back into this solver.
        return this.problem.resolveSuper(vertex, this.flowFunction);
    }

    /**
     * Adds a work item {@code (node, flow)} into the worklist.
     *
     * @param item represents the pair that is being enqueued
     * @return whether the item was added (it wasn't already in the
     * worklist)
     */
    private boolean enqueue(
            final Pair3<Expression, ScopedValueStore<V>> item ) {
        // The tracer hears every request, including duplicates that are not queued.
        this.tracer.addListener(
                new Pair3<>(
                        item.a.getId(),
                        item.b
                )
        );
        // Duplicate pairs are not queued twice; the return value tells callers whether new work
        // was added.
        boolean contains =
                this.worklist.queue.contains(item);
        if (!contains) {
            this.worklist.queue.add(item);
        }
        return !contains;
    }

    /**
     * Propagates a given ``flow`` into a work item, joining it with the
     * state already recorded for the item.
     *
     * @param flow represents the flow that is being propagated
     * @param item represents the item that is receiving the propagated
     *             flow
     */
    private void propagate(final ScopedValueStore<V> flow,
                           final Pair3<Expression, ScopedValueStore<V>>
                                   item ) {
        /* Making a defensive copy of the input flow */
        ScopedValueStore<V> propagatedFlow = flow.copy();
        // Looking up the id without creating it keeps a first propagation from joining with a
        // state that does not exist yet.
        Integer stateId = this.state.store.idOf(item.b);
        // The join applies only when a flow is already stored for this exact node and context.
        // Otherwise the copy is stored as it is.
        if (stateId != null
                && this.state.fallbackCache.containsKey(
                new Pair3<>(item.a.getId(), stateId))) {
            // Joining with the stored state keeps each node's state monotone, so the fixpoint loop
            // terminates.
            propagatedFlow
                    .mergeFrom(this.state.getStateForNode(item));
        }
        /* Saving the computed flow in the state table */
        int itemStateId = this.state.store.getOrAssignId(item.b);
        // The context and the flow each get an id. The entry maps node id and context id to the
        // flow id and replaces any earlier one.
        int flowId = this.state.store.getOrAssignId(propagatedFlow);
        Pair3<Integer, Integer> key =
                new Pair3<>(item.a.getId(), itemStateId);
        this.state.fallbackCache.put(key, flowId);
        // pendingStates collects every key ever propagated to a node id, and nothing here removes
        // entries.
        this.state.pendingStates.putIfAbsent(item.a.getId(),
                new HashSet<>());
        this.state.pendingStates.get(item.a.getId())
                .add(ValueTable2.nodeKey(item));
        // latestStates records the same key and flow id as states.
        int latestItemStateId = this.state.store.getOrAssignId(item.b);
        int latestFlowId = this.state.store.getOrAssignId(propagatedFlow);
        this.state.reverseIndex.put(
                new Pair3<>(item.a.getId(), latestItemStateId),
                latestFlowId);
    }

    /**
     * Propagates the latest known state of a node along its outgoing
     * edges.
     *
     * @param unknown        represents the node's work item state
     * @param mergeWithState represents the node's most recent state
     * @param edges          represents the node's outgoing edges
     */
    private void propagateAlongEdges(final ScopedValueStore<V> unknown,
                                     final ScopedValueStore<V> mergeWithState,
                                     final Collection<Expression> edges ) {
        for (Expression dependee : edges) {
            // A successor inherits the current context unchanged; only the flow is joined.
            Pair3<Expression, ScopedValueStore<V>> next =
                    new Pair3<>(dependee,
                            unknown);
            // The successor is re-enqueued only when joining this state changes what is stored, so
            // unchanged flow stops the iteration.
            ScopedValueStore<V> copyOfState =
                    mergeWithState.copy();
            copyOfState.mergeFrom(this.state.getOrDefaultState(next,
                    this.problem.newEmptyState()));
            /* Enqueuing the successor whenever its state changes */
            if (!copyOfState
                    .equals(this.state.getStateForNode(next))) {
                // A successor with no stored flow compares unequal here, so its first visit always
                // propagates and queues it.
                this.propagate(copyOfState, next);
                this.enqueue(next);
            }
        }
    }

    /**
     * Propagates the state reached at the exit of a method back to the
     * call sites that invoke it.
     *
     * @param current        represents the work item state of the exit
     * @param returningState represents the state at the exit
     * @param defined        represents the method that is returning
     */
    private void processCallEdge(final ScopedValueStore<V> current,
                                 final ScopedValueStore<V> returningState,
                                 final Method2 defined ) {
        // The exit state is joined with the method's previous summary for this context; callers
        // are revisited only when the summary grows.
        ScopedValueStore<V> stateAtFileStart =
                this.problem.inferDependencies(defined, returningState);
        // A summary is keyed by the callee's type entry together with the exit's context.
        Pair3<ARTypeEntry2, ScopedValueStore<V>> normalExit =
                new Pair3<>(defined.typeEntry(),
                        current);
        stateAtFileStart
                .mergeFrom(this.state.getState(normalExit));
        /* Checking whether the exit state of the method changed */
        boolean callableStateUpdated;
        if (!this.state.getState(normalExit)
                .equals(stateAtFileStart)) {
            Method2 type = normalExit.a.getType();
            ScopedValueStore<V> finalState =
                    this.state.language.inferScope(type,
                            normalExit.b);
            ScopedValueStore<V> returnState =
                    this.state.language.inferScope(type,
                            stateAtFileStart);
            // Both the context and the joined exit state pass through inferScope first. The key
            // uses the scoped context's id and the value the scoped exit state's id.
            int hash = this.state.store.getOrAssignId(finalState);
            // The cast assumes the analyzer's onEntry returns a ScopedValueStore.
            ScopedValueStore exported = (ScopedValueStore) returnState;
            /* Registering the values of the returned variables */
            for (VariableName2 variable : normalExit.a.getType()
                    .returnVariables()) {
                // exported is the same object as returnState, so the stored summary includes the
                // return variables even though callers remove them later.
                exported.addValues(normalExit.a.getType(),
                        variable.getName(),
                        stateAtFileStart.getValues(
                                normalExit.a.getType(),
                                variable.getName()));
            }
            // The summary is keyed by the entry state of the context, so a later call with an
            // equal entry state can reuse it.
            this.state.stateCache.put(
                    new Pair3<>(normalExit.a,
                            hash),
                    this.state.store.getOrAssignId(returnState)
            );
            callableStateUpdated = true;
        } else {
            callableStateUpdated = false;
        }
        if (callableStateUpdated) {
            // Every call site that ever reached this callee is revisited, not only the one that
            // produced this context.
            for (CallSite invocation : defined.typeEntry()
                    .sources) {
                // statesOf gives every work item that reached the call site, and the filter below
                // picks the matching ones.
                Set<Pair3<Expression, ScopedValueStore<V>>>
                        queue = this.state.statesOf(invocation);
                // Every registered call site must already have a recorded caller pair, since it
                // reached this callee; a missing one is treated as a broken invariant.
                if (queue == null || queue.isEmpty()) {
                    throw new IllegalStateException(
                            "missing caller pairs for invocation:  "
                                    .concat(String.valueOf(invocation)));
                }
                /* Keeping only the callers whose flow into the method
                   matches the current work item state */
                Set<Pair3<Expression, ScopedValueStore<V>>> callers;
                // Imports into a file always run in the empty context, so every caller receives
                // the result; otherwise only callers whose entry flow equals this context do.
                if (invocation instanceof SymbolNode &&
                        defined instanceof DirectoryNode) {
                    callers = queue;
                } else {
                    callers = new HashSet<>();
                    for (Pair3<Expression, ScopedValueStore<V>> caller
                            : queue) {
                        if (this.computeReturnFlow(
                                this.state.getStateForNode(caller),
                                invocation,
                                defined).equals(current)) {
                            callers.add(caller);
                        }
                    }
                }
                final Collection<Expression> returnDestination =
                        invocation.successors();
                final ScopedValueStore<V> updatedCaller =
                        stateAtFileStart.copy();
                // recordWsAccess works on a copy, so the joined exit state kept above is not
                // changed by it.
                this.problem.recordWsAccess(updatedCaller, invocation,
                        defined);
                // Return variables are callee-local, so they are removed before the state reaches
                // the caller's successors.
                ScopedValueStore<V> returned =
                        undeclareReturnVariables(defined, updatedCaller);
                for (Pair3<Expression, ScopedValueStore<V>> caller
                        : callers) {
                    for (Expression target : returnDestination) {
                        // There is one propagation per caller and successor; for example, 2
                        // callers and 3 successors give 6 propagations and enqueues.
                        this.propagateToCaller(returned, caller, target);
                    }
                }
            }
        }
    }

    /**
     * Returns a copy of the given flow without the callable's return
     * variables.
     */
    private static <V> ScopedValueStore<V> undeclareReturnVariables(
            final Method2 callable,
            final ScopedValueStore<V> flow ) {
        // The input flow keeps its return variables because only the copy loses them.
        ScopedValueStore<V> undeclared = flow.copy();
        for (VariableName2 variable : callable.returnVariables()) {
            undeclared.removeKey(callable, variable.getName());
        }
        return undeclared;
    }

    /**
     * Joins the result of a call with the caller's states and propagates
     * it to a successor of the call site.
     *
     * @param callResult represents the state returned by the call
     * @param caller     represents the work item of the call site
     * @param target     represents the successor of the call site
     */
    private void propagateToCaller(
            final ScopedValueStore<V> callResult,
            final Pair3<Expression, ScopedValueStore<V>> caller,
            final Expression target ) {
        // The successor takes the caller's context, so flow returning from a call stays in the
        // caller's own calling context.
        Pair3<Expression, ScopedValueStore<V>> returnPair =
                new Pair3<>(target, caller.b);
        ScopedValueStore<V> previousCaller =
                this.state.getOrDefaultState(returnPair,
                        this.problem.newEmptyState());
        // The result joins the call return, the call site's state and the successor's previous
        // state, so nothing already known there is lost.
        ScopedValueStore<V> applied =
                callResult.copy();
        applied.mergeFrom(
                this.state.getOrDefaultState(caller,
                        this.problem.newEmptyState()));
        applied.mergeFrom(previousCaller);
        this.propagate(applied, returnPair);
        // Enqueued only after propagate has stored the flow, so the worklist step finds a state
        // for the pair.
        this.enqueue(returnPair);
    }

    /**
     * Every exported name of every sibling is checked. With no siblings, every included name
     * counts as unique.
     */
    private static boolean isUniqueTarget(final Method2 procedure,
                                          final String includedTarget ) {
        /* An included target isn't unique when another scope exports it
           with this procedure as its definition */
        for (Method2 other : procedure.siblings()) {
            for (String exported : other.exportedNames()) {
                if (includedTarget.equals(exported)
                        && procedure.equals(
                        DependencyHashes.findDefinition(other, exported))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @param unknown   represents the state at the call site
     * @param selected  represents the invocation expression under
     *                  observation
     * @param item      represents the current {@code (node, state)} pair
     * @param callables represents the resolved callees
     * @return whether or not interprocedural propagation took place
     */
    private boolean processCallees(final ScopedValueStore<V> unknown,
                                   final CallSite selected,
                                   final Pair3<Expression, ScopedValueStore<V>>
                                           item,
                                   final List<Method2> callables ) {
        // item.b is the call site's context. Results taken from a summary go to successors under
        // this context.
        ScopedValueStore<V> state =
                item.b;
        boolean interprocedurallyPropagated =
                false;
        for (Method2 callable : callables) {
            Method2 currentCallee =
                    callable;
            // Non-callable targets get neither an edge notification nor propagation.
            boolean isSource = currentCallee.isCallable();
            if (!isSource) {
                continue;
            }
            // The listener sees every callable edge, including callees the analyzer will not
            // analyze.
            this.edgeListener.onInterproceduralEdge(selected,
                    currentCallee);
            // Invisible callees are still reported to the listener, but they get no state and do
            // not count as propagated.
            if (!this.problem.isVisible(currentCallee)) {
                continue;
            }
            boolean stateChanged;
            // With a summary for this entry context, the result is applied directly; the call
            // still counts as propagated so the normal edges are skipped.
            if (this.hasCallSummary(unknown, selected,
                    currentCallee)) {
                /* Applying the existing summary to the call site's
                   successors */
                ScopedValueStore<V> callResult =
                        undeclareReturnVariables(currentCallee,
                                this.computeCallReturn(unknown, selected,
                                        currentCallee));
                for (Expression dependee : selected.successors()) {
                    this.propagateToCaller(callResult,
                            new Pair3<>(selected, state),
                            dependee);
                }
                stateChanged =
                        true;
            } else {
                /* Feeding the callee's entry with the caller's flow */
                ScopedValueStore<V> callerFlow =
                        this.computeReturnFlow(unknown.copy(),
                                selected,
                                currentCallee);
                // For imports only the context of the entry pair is reset to empty. The flow
                // propagated into it still comes from the caller.
                Pair3<Expression, ScopedValueStore<V>> fileStart =
                        new Pair3<>(currentCallee.beginNode(),
                                callerFlow);
                // An import always enters the file with the empty state, so each file is analyzed
                // once no matter who imports it.
                if (selected instanceof SymbolNode) {
                    fileStart =
                            new Pair3<>(currentCallee.beginNode(),
                                    this.problem.newEmptyState());
                }
                // The caller's flow is compared with what is stored for the entry pair. The first
                // call finds nothing stored and always propagates.
                if (!callerFlow.equals(
                        this.state.getStateForNode(fileStart))) {
                    this.propagate(callerFlow, fileStart);
                    // Propagation counts whether the callee entry was newly queued or already
                    // pending; the caller's successors wait for the callee's result.
                    this.enqueue(fileStart);
                    stateChanged = true;
                } else {
                    stateChanged = false;
                }
            }
            interprocedurallyPropagated |=
                    stateChanged;
        }
        return interprocedurallyPropagated;
    }

    /**
     * Computes the state that a call returns to the caller.
     *
     * @param current  represents the caller's state
     * @param selected represents the invocation
     * @param item     represents the callee
     * @return the state after the call
     */
    private ScopedValueStore<V> computeCallReturn(
            final ScopedValueStore<V> current,
            final CallSite selected,
            final Method2 item ) {
        ScopedValueStore<V> returnValue =
                this.computeReturnFlow(current, selected,
                        item);
        ScopedValueStore<V> table;
        Pair3<ARTypeEntry2, ScopedValueStore<V>> exitPair =
                new Pair3<>(item.typeEntry(),
                        returnValue);
        // For imports the summary under the empty context is joined with the caller's flow in
        // place.
        if (selected instanceof SymbolNode) {
            Pair3<ARTypeEntry2, ScopedValueStore<V>> t =
                    new Pair3<>(item.typeEntry(),
                            this.problem.newEmptyState());
            table = this.state.getState(t);
            table.mergeFrom(exitPair.b);
        } else {
            table = this.state.getState(exitPair);
        }
        // The result is a copy, so recordWsAccess never changes the summary returned by getState.
        ScopedValueStore<V> dataPlane =
                table.copy();
        this.problem.recordWsAccess(dataPlane, selected, item);
        return dataPlane;
    }

    /**
     * Checks whether a summary exists for the given call.
     *
     * @param state      represents the state of the caller
     * @param selected   represents the invocation expression under
     *                   observation
     * @param dependency represents the targeted callee
     * @return whether a summary exists
     */
    final boolean hasCallSummary(
            final ScopedValueStore<V> state,
            final CallSite selected,
            final Method2 dependency ) {
        boolean summaryInState;
        // Directory callees other than imports never have a summary, so they always go through
        // entry propagation; an imported file has one once it has been analyzed.
        if (dependency instanceof DirectoryNode && !(selected instanceof SymbolNode)) {
            summaryInState =
                    false;
        } else if (selected instanceof SymbolNode) {
            Pair3<ARTypeEntry2, ScopedValueStore<V>> node =
                    new Pair3<>(dependency.typeEntry(),
                            this.problem.newEmptyState());
            summaryInState = this.state.contains(node);
        } else {
            // Non-import calls look the summary up under the entry flow this caller would give the
            // callee, with arguments already bound.
            ScopedValueStore<V> closureState =
                    this.computeReturnFlow(state.copy(),
                            selected,
                            dependency);
            Pair3<ARTypeEntry2, ScopedValueStore<V>> closureEntry =
                    new Pair3<>(dependency.typeEntry(),
                            closureState);
            summaryInState = this.state.contains(closureEntry);
        }
        return summaryInState;
    }

    /**
     * Resolves the callees of an invocation, sorted by id.
     *
     * @param invocation represents the function invocation
     * @param a_clinit   represents the state at the invocation
     * @param next       represents the work item of the invocation
     * @return the resolved callees, or an empty list on failure
     */
    private List<Method2> resolveCallees(
            final CallSite invocation,
            final ScopedValueStore<V> a_clinit,
            final Pair3<Expression, ScopedValueStore<V>> next ) {
        // Any exception from resolution, unchecked ones included, is logged and becomes an empty
        // list. The call site then falls back to its normal edges.
        try {
            Set<Method2> possibleScopes =
                    this.resolveTargets(a_clinit, next, true);
            LinkedList<Method2> callables =
                    new LinkedList<>(possibleScopes);
            // Callees are sorted by id so processing order and logs do not depend on hash-set
            // iteration.
            callables.sort(Comparator.comparingInt(Expression::getId));
            return callables;
        } catch (Exception e) {
            this.logger.error("Call-site resolution failed for %s",
                    invocation.describe(), e);
            return new LinkedList<>();
        }
    }

    /**
     * Resolves the callees of the invocation in the given work item.
     *
     * @param vertex          represents the state at the invocation
     * @param invocation      represents the work item of the invocation
     * @param previousBarrier whether imported scripts may be transpiled
     * @return the resolved callees
     */
    private Set<Method2> resolveTargets(
            final ScopedValueStore<V> vertex,
            final Pair3<Expression, ScopedValueStore<V>> invocation,
            final boolean previousBarrier ) {
        // The work item's node must be a call site, or this cast throws ClassCastException.
        CallSite call = (CallSite) invocation.a;
        if (call instanceof MethodInvocation2) {
            return this.resolveVirtualTargets((MethodInvocation2) call,
                    vertex);
        }
        if (call instanceof UnaryNode) {
            return Collections.singleton(((UnaryNode) call).operand);
        }
        if (call instanceof SymbolNode) {
            return this.resolveImportedTargets(call,
                    previousBarrier);
        }
        // Only method invocations, unary nodes and imports can be resolved; any other call site is
        // rejected.
        throw new UnsupportedOperationException();
    }

    private Set<Method2> resolveVirtualTargets(
            final MethodInvocation2 invocation,
            final ScopedValueStore<V> vertex ) {
        Set<Method2> externalSelections =
                this.problem.createTypeResolver()
                        .typesFor(invocation,
                                vertex);
        // The set is unordered here; resolveCallees sorts the callees by id afterwards.
        Set<Method2> orderedSpace =
                new HashSet<>();
        for (Method2 entry : externalSelections) {
            // Empty object targets are dropped from the resolved callees.
            if (entry instanceof EmptyObjectNode) {
                continue;
            }
            orderedSpace.add(entry);
        }
        return orderedSpace;
    }

    private Set<Method2> resolveImportedTargets(
            final CallSite importCall,
            final boolean ignoreShim ) {
        try {
            boolean transpiled =
                    ignoreShim;
            SymbolNode importName =
                    (SymbolNode) importCall;
            String name = importName.getValue();
            // The flag stays set only for names ending in JavaScriptCoreLib.scriptName; it is
            // cleared for every other name.
            if (ignoreShim && name != null &&
                    !name.endsWith(JavaScriptCoreLib.scriptName)) {
                transpiled =
                        false;
            }
            // Null, empty or nonexistent paths are warned about and give no targets instead of
            // reaching the loader.
            boolean includedMissingFile =
                    Strings.isNullOrEmpty(name) ||
                            !Files.exists(Paths.get(name));
            // A relative name is checked against the process's working directory, since
            // Files.exists resolves it there.
            if (includedMissingFile) {
                this.logger.log("WARN",
                        "Imported file is corrupted %s",
                        name);
                return Collections.emptySet();
            }
            // Qualified names go to findFile and ignore the transpile flag. All other names are
            // parsed through the resolver cache.
            if (importName instanceof QualifiedSymbolNode) {
                return Collections.singleton(this.problem
                        .findFile(importName.getValue()));
            } else {
                return Collections.singleton(this.problem.resolverCache
                        .parse(name, transpiled));
            }
        } catch (SyntaxFailure wx) {
            // Parse failures are logged and give no targets, the same result as a missing file.
            this.logger.error("Syntax error encountered while resolving " +
                            importCall.describe(),
                    wx);
        } catch (ParserException j) {
            this.logger.error("Can't parse import node " +
                    importCall.describe());
        }
        return Collections.emptySet();
    }

    /**
     * Computes the state flowing from a call site into the selected
     * callee, binding the arguments of method invocations.
     *
     * @param callerFlow represents the caller's state
     * @param invocation represents the invocation expression
     * @param selected   represents the callee
     * @return the state at the callee's entry
     */
    private ScopedValueStore<V> computeReturnFlow(
            final ScopedValueStore<V> callerFlow,
            final CallSite invocation,
            final Method2 selected ) {
        // A file callee shares the caller's store as it is, with no copy and no argument binding.
        if (selected instanceof DirectoryNode) {
            return callerFlow;
        }
        // Other callees get a copy, so binding arguments never writes into the caller's flow.
        ScopedValueStore<V> returnState =
                callerFlow.copy();
        // Arguments are bound only for method invocations. Unary and import calls pass the copied
        // flow on with only inferScope applied.
        if (invocation instanceof MethodInvocation2) {
            List<Set<V>> rawArgumentSets =
                    this.collectArgumentSets(callerFlow,
                            invocation,
                            selected);
            // The cast requires every non-directory callee of a method invocation to be a
            // MethodNode.
            List<ParamBinding<V>> resolverTriples =
                    this.problem.bindArguments((MethodNode) selected,
                            (MethodInvocation2) invocation,
                            rawArgumentSets);
            resolverTriples
                    .forEach(resolverTriple -> returnState
                            .addValues(resolverTriple.method,
                                    resolverTriple.name,
                                    resolverTriple.values));
        }
        return this.problem.inferScope(selected, returnState);
    }

    /**
     * Computes the argument value sets of an invocation, preceded by the
     * receiver values when the callee is a method in a class.
     *
     * @param state    represents the caller's state
     * @param selected represents the invocation
     * @param callable represents the callee
     * @return the argument value sets
     */
    private List<Set<V>> collectArgumentSets(
            final ScopedValueStore<V> state,
            final CallSite selected,
            final Method2 callable ) {
        List<Set<V>> args =
                this.problem.argumentValues(selected, state);
        // The receiver set goes in at index 0 and shifts the explicit arguments up by one; for
        // example, [a, b] becomes [hook, a, b]. The list from argumentValues must therefore be
        // mutable.
        if (isCallbackEdge(callable)) {
            Set<V> hook =
                    this.problem.callValues((MethodInvocation2) selected,
                            callable, state);
            if (hook != null && !hook.isEmpty()) {
                // Receiver values go first, ahead of the explicit arguments, and are added only
                // when there are some.
                args.add(0, hook);
            }
        }
        return args;
    }

    private static boolean isCallbackEdge(final Method2 selected) {
        // Only methods inside a class get receiver values placed ahead of their arguments.
        return selected instanceof MethodNode &&
                ((MethodNode) selected).isInClass();
    }

    /**
     * Package-level bridges so the flow function can call private solver members; this entry
     * passes false for the import flag.
     */
    static Set resolveTargetsOf(final InterproceduralSolver2 solver,
                                final ScopedValueStore state,
                                final Pair3 pair) {
        return solver.resolveTargets(state, pair, false);
    }

    static ScopedValueStore computeCallReturnOf(
            final InterproceduralSolver2 solver,
            final ScopedValueStore state,
            final CallSite selected,
            final Method2 callee) {
        return solver.computeCallReturn(state, selected, callee);
    }
}
