package via;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.Transformer;
import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARTypeEntry;
import org.lorlerix.analysis.ar.nodes.ARTypeExit;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.BoundedMethod;
import org.lorlerix.analysis.ar.nodes.Import;
import org.lorlerix.analysis.ar.nodes.ImportAll;
import org.lorlerix.analysis.ar.nodes.InDataPort;
import org.lorlerix.analysis.ar.nodes.LazyARFile;
import org.lorlerix.analysis.ar.nodes.LazyType;
import org.lorlerix.analysis.ar.nodes.LazyTypeWrapper;
import org.lorlerix.analysis.ar.nodes.MemberExpression;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.ar.nodes.RefType;
import org.lorlerix.analysis.ar.nodes.StubNode;
import org.lorlerix.analysis.ar.nodes.TypeInstance;
import org.lorlerix.analysis.ar.nodes.VariableName;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

public class InterproceduralSolver {

    private final Consumer<String> logger;
    /**
     * Holds one (invocation id, prior state) pair for each dispatch into an unanalyzed callee. The
     * pair is popped when that callee's stub node becomes stable.
     */
    private final Stack<IndexedPair<Integer, AnalysisState>> callStack;

    private SolverListener tracer;
    private WorkList worklist;

    private final TypeStateCache stateTable;
    private TypeSetHolder callGraph;
    private final AnalysisContext analysisContext;
    private Predicate<TypeSetHolder> terminationPredicate;
    private final LazyTypeWrapper.LazyTypeWrapperCache lazyTypeCache;


    /**
     * A (stub, caller prior) pair is added when an invocation dispatches into a callee. The pair
     * is removed on the next pass over that stub, so one more round runs before the exit is
     * propagated.
     */
    private final Set<IndexedPair<StubNode, AnalysisState>> pendingStubs;
    /**
     * A (stub, prior) pair is added once the stub's successor state stops changing. An invocation
     * dispatches to its targets only when its stub pair is in this set.
     */
    private final Set<IndexedPair<StubNode, AnalysisState>> completedStubs;


    public InterproceduralSolver(final Consumer<String> logger, final AnalysisContext analysisContext,
                                 final Predicate<TypeSetHolder> terminationPredicate) {
        this.callStack = new Stack<>();
        this.logger = logger;
        this.pendingStubs = new HashSet<>();
        this.completedStubs = new HashSet<>();
        this.analysisContext = analysisContext;
        this.terminationPredicate = terminationPredicate;
        stateTable = new TypeStateCache(this.analysisContext);
        lazyTypeCache = new LazyTypeWrapper.LazyTypeWrapperCache();
        callGraph = new TypeSetHolder();
        // The lazy-file mapping and the RefType registry are cleared, so a new solver does not see
        // entries left by an earlier run.
        org.lorlerix.analysis.ar.nodes.LazyARFile.cleanLazyARFileMapping();
        // RefType registrations are reset for the same reason as the lazy-file mapping above.
        RefType.clearRefTypes();
    }

    /**
     * Applies connected mappings from an invocation of a constructor to a new TypeInstance mapping.
     *
     * @param state the table of mappings that new mappings are added to
     * @param ti the TypeInstance that new mappings are added for
     * @param cls the ARClass whose constructor was invoked
     */
    private static void moveMappings(TypeAnalysisState state, TypeInstance ti, ARClass cls) {
        for (TypedName entry : state.getMappings(cls)) {
            String varName = entry.name;

            // The mappings move from the class to the instance, so later constructor calls on the
            // same class do not see this instance's variables.
            state.removeMappings(cls, varName, entry.getTypes());
            state.addMapping(ti, varName, entry.getTypes());
        }
    }

    /**
     * Finds possible ARType targets of the arguments of an ARInvocation.
     *
     * @param invocation the ARInvocation to examine
     * @return a List of Set of ARTypes where the nth Set of ARType contains the possible types of the nth supplied
     * argument
     */
    private static List<Set<ARType>> argumentTargets(ARInvocation invocation) {
        List<InDataPort> inPorts = new ArrayList<>(invocation.getInDataPorts());

        // The arguments occupy the trailing in-data ports of a MethodInvocation.
        if (invocation instanceof MethodInvocation) {
            int numArgs = ((MethodInvocation) invocation).getArguments().size();
            int inSize = inPorts.size();
            // For example, with 5 in-ports and 2 arguments, this takes ports 3 and 4. This assumes
            // that numArgs never exceeds inSize; otherwise subList throws.
            return inPorts.subList(inSize - numArgs, inSize).stream().map(ip -> ip.getConnection().getData())
                    .collect(Collectors.toList());
        } else {
            // Any other invocation has no arguments.
            return Collections.emptyList();
        }
    }

    /**
     * Adds an invoked ARType target to the current call graph associating it with the {@code invocation}.
     */
    private void registerCallee(ARInvocation invocation, ARType callee) {
        ARType type = callee;

        // The loop unwraps BoundedMethod layers until it reaches a concrete callee. TypeInstance
        // and LazyTypeWrapper callees are never registered.
        while (!(type instanceof TypeInstance) && !(type instanceof LazyTypeWrapper)) {
            if (type instanceof LazyType && !((LazyType) type).isReady()) {
                // LazyType targets that are not ready yet are not registered
                return;
            }

            if (!(type instanceof BoundedMethod)) {
                this.callGraph.types.add(type);
                type.getEntry().addCaller(invocation);
                invocation.getParent().addCallSite(invocation, type);
                return;
            }
            type = ((BoundedMethod) type).getInvoked();
        }
    }

    private static void applyExitMappings(ARTypeExit exit, ARInvocation invo, TypeAnalysisState state) {
        ARType calleeType = exit.getType();
        List<?> outDataPorts = calleeType.getOutData();

        // A callee is expected to expose exactly one return variable. Only the first out-data
        // entry is read.
        assert outDataPorts.size() == 1;

        VariableName retName = (VariableName) outDataPorts.get(0);
        Set<ARType> mappedTargets = Sets.newHashSet(state.resolveMapping(calleeType, retName.getName()));

        // Remove the callee's return mappings unless this is a recursive call.
        if (!exit.getType().equals(invo.getParent())) {
            state.removeMappings(exit.getType(), retName.getName(), mappedTargets);
        }

        // Only constructors of a class named WSCollection, compared without regard to case,
        // produce a TypeInstance. Every other callee returns its mapped targets directly.
        boolean isClassInst = calleeType instanceof ARMethod && ((ARMethod) calleeType).isConstructor() && calleeType
                .getParent().getName().equalsIgnoreCase("WSCollection");

        if (isClassInst) {
            ARMethod constructor = (ARMethod) calleeType;
            assert mappedTargets.size() == 1;
            // we expect to infer only one type for a constructor
            ARType inferredType = mappedTargets.iterator().next();

            TypeInstance instance = new TypeInstance(inferredType, invo);
            assert constructor != null && constructor.isConstructor();

            // Move the constructor's mappings onto the returned TypeInstance to track the instance's type
            moveMappings(state, instance, (ARClass) constructor.getParent());
            mappedTargets = Sets.newHashSet(instance);
        }

        // Finally link the outData port of the invocation to values that the return variable of callee maps to
        invo.setOutDataPortsValues(mappedTargets);
    }

    /**
     * Runs the interprocedural worklist analysis starting from the given entry points.
     *
     * 1.   Enqueue all entry points with their initial AnalysisState.
     * 2.   While the worklist is not empty and the termination predicate does not hold:
     *      2.1   Remove a program point from the worklist and install the transformers of its enclosing type.
     *      2.2   Lookup the AnalysisState recorded for that point in the TypeStateCache.
     *      2.3   Apply the node's transformer.
     *            If the node is a:
     *                a. MethodInvocation (or Import)
     *                      Resolve the possible targets and either dispatch to them or propagate the
     *                      result to the successors of the invocation.
     *                b. Any other node
     *                      For every successor join the recorded AnalysisState with the produced one, record it
     *                      and enqueue the successor. When a stub node has become stable, the result is propagated
     *                      back to the callers of its enclosing type.
     */
    public final void solve(Set<ARTypeEntry> entries, Map<ARType, AnalysisState> initialState) {
        // A new worklist is created on each call, but the state table, call graph and stub sets
        // keep their contents from earlier calls.
        worklist = new WorkList();

        final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // Full tracing is enabled only when the JVM was started with a JDWP agent or with -Xdebug.
        final boolean inDebugMode = runtimeMxBean.getInputArguments().stream()
                .anyMatch(s -> "-Xdebug".equals(s) || s.startsWith("-agentlib:jdwp"));

        if (inDebugMode) {
            final SolverDebugLogger debugTracer = new SolverDebugLogger();
            debugTracer.writeCfg = true;
            debugTracer.writeStateMap = true;
            debugTracer.writeTransitions = true;
            debugTracer.writeCallStack = true;
            debugTracer.logTransitions = true;
            debugTracer.writeCode = true;
            tracer = debugTracer;
        } else {
            tracer = new EmptyAnalysisListener();
        }

        entries.forEach(entry -> {
            ARType type = entry.getType();
            Integer id = type.getAnalysisRoot().getId();
            AnalysisState state = initialState.get(type);

            IndexedPair<Integer, AnalysisState> currentPoint = new IndexedPair<>(id, state);

            // Mark and enqueue the entry point
            enqueue(currentPoint);
            // Record the initial AnalysisState
            recordState(state, currentPoint);
        });

        Set<ARType> typesWithInstalledTypers = new HashSet<>();
        analysisContext.initialize();

        while (!worklist.items.isEmpty()) {
            // Stop once the termination predicate holds for the current call graph
            if (terminationPredicate.test(callGraph)) {
                logger.accept("Stopping call graph construction due to termination predicate.");
                break;
            }

            // Abort when the solving thread has been interrupted
            if (Thread.currentThread().isInterrupted()) {
                // The tracer is finished before the exception is thrown, but the state table is
                // not pruned on this path.
                tracer.onAnalysisFinished();
                throw new RuntimeException("Interprocedural solver was interrupted");
            }

            IndexedPair<Integer, AnalysisState> point = worklist.items.poll();
            AbstractRepresentationNode currNode = (AbstractRepresentationNode) AnalysisNode.get(point.a);
            AnalysisState prior = point.b;

            // 0. Install transformers once for every enclosing AR type
            ARType currType = currNode.getParent();
            // Each enclosing type has its transformers installed once per solve. ARClass types are
            // only marked and get no transformers.
            if (!typesWithInstalledTypers.contains(currType)) {
                if (!(currType instanceof ARClass)) {
                    installTransformers(currType.getEntry());
                }
                typesWithInstalledTypers.add(currType);
            }

            // * * * * * * * * * * * * * * * * * * * * * * *
            // 2.2   Lookup any AnalysisState associated with `node`
            // * * * * * * * * * * * * * * * * * * * * * * *
            AnalysisState current = stateTable.lookupId(point);
            assert current != null;

            // * * * * * * * * * * * * * * * * * * * * * * *
            // 2.3   Apply TransferFun
            // * * * * * * * * * * * * * * * * * * * * * * *
            Transformer transformer = currNode.getTransformer();
            assert transformer != null;

            AnalysisState posterior = transformer.transform(current);
            tracer.onStateTransition(currNode, point.b, posterior, worklist.items.size());

            if (currNode instanceof ARInvocation) {
                ARInvocation invoCall = (ARInvocation) currNode;

                Set<ARType> allTargets;
                List<ARType> targets;

                // Clone the  posterior so that we save the updated environment that includes
                // the argument-to-parameter bindings, later on.
                TypeAnalysisState posteriorBoundArgs = (TypeAnalysisState) posterior.clone();
                targets = invokePossibleTargets(invoCall, posteriorBoundArgs, point);

                // Lazy targets accepted by the analysis context become ready
                targets.stream()
                        .filter(it -> it instanceof LazyTypeWrapper)
                        .filter(it -> !((LazyTypeWrapper) it).isReady())
                        .filter(it -> analysisContext.isApplicable(posteriorBoundArgs, invoCall, it))
                        .forEach(it -> ((LazyTypeWrapper) it).setReady());

                // An invocation dispatches only after its stub has been completed for this prior.
                // Until then, only lazy targets are written to the out port and the flow continues
                // past the call.
                if (!targets.isEmpty() && isStubResolved(invoCall.getStubNode(), point.b)) {
                    dispatchTargets(posteriorBoundArgs, invoCall, point, targets);
                } else {
                    // Only LazyType targets are written out, so that unresolved callees still
                    // reach the invocation's users as placeholder values.
                    allTargets = targets.stream().filter(target -> target instanceof LazyType)
                            .collect(Collectors.toSet());
                    if (!allTargets.isEmpty()) {
                        invoCall.setOutDataPortsValues(allTargets);
                    }

                    propagateFromNode(posteriorBoundArgs, invoCall, point.b);
                }
            } else {
                // Successor keys use the incoming prior, not the posterior, so every node in a
                // callee body shares the context of the call that entered it.
                propagateToSuccessors(prior, currNode, posterior, currNode.getSuccessors());
            }
        }

        tracer.onAnalysisFinished();
        // Pruning runs only on normal termination, including a stop caused by the termination
        // predicate.
        StateTablePruner.prune(stateTable, analysisContext::emptyState);
    }

    /**
     * Collects the possible targets of a MethodInvocation from the types flowing into its first in-data port.
     * Receivers that still have to be analyzed are returned as lazy wrappers.
     */
    private Set<ARType> receiverTargets(final MethodInvocation mi) {
        return ((InDataPort) mi.getInDataPorts().get(0)).getConnection().getData().stream().map(rootReceiver -> {
            Set<ARType> targets = new HashSet<>();

            // A receiver that is already a lazy wrapper is passed through unchanged and is not
            // resolved further.
            if (rootReceiver instanceof LazyTypeWrapper) {
                return Collections.singleton(rootReceiver);
            }

            // We might need to spawn an analysis in a new type i.e., inter-procedural analysis
            final LazyTypeWrapper typeWrapper = lazyTypeCache.getOrCreate(rootReceiver, mi);

            // A class that is not loaded yet stands in as its lazy wrapper until the wrapper is
            // marked ready. Its constructors are not offered as targets before then.
            if ((rootReceiver instanceof ARClass) && !analysisContext.loader()
                    .isLoaded(rootReceiver) && !typeWrapper.isReady()) {
                return Collections.singleton(typeWrapper);
            }

            if (rootReceiver instanceof ARMethod || rootReceiver instanceof LazyARFile) {
                targets.add(rootReceiver);
            } else if (rootReceiver instanceof ARClass) {
                targets.addAll(constructorTargets((ARClass) rootReceiver));
            }

            // Targets supplied by the analysis context are added in every case, in addition to any
            // method, file or constructor target added above.
            targets.addAll(analysisContext.resolveTargets(rootReceiver));

            return targets;
        }).flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * Adds the given program point to the worklist so that it is evaluated, unless it is already queued.
     *
     * @param point the program point to enqueue
     */
    private void enqueue(IndexedPair<Integer, AnalysisState> point) {
        tracer.onPush(point);

        // Duplicate points are skipped, so a point that was re-recorded while still queued is
        // evaluated once with the joined state.
        if (!worklist.items.contains(point)) {
            worklist.items.addLast(point);
            // The solver follows one path at a time (one entry, single-successor chains, one
            // target dispatched per step), so at most one point is ever pending.
            assert worklist.items.size() <= 1;
        }
    }

    /**
     * Joins the given state with the one recorded for the program point and records the result in the TypeStateCache.
     *
     * @param state the current TypeAnalysisState to be recorded
     * @param currentPoint the current analysis context
     */
    private void recordState(AnalysisState state, IndexedPair<Integer, AnalysisState> currentPoint) {
        // The incoming state is cloned so that the join does not change the caller's object.
        AnalysisState temp = state.clone();

        if (stateTable.containsId(currentPoint)) {
            // The existing state is joined in, so the recorded state for a point only grows and
            // the fixpoint can terminate.
            temp.join(stateTable.lookupId(currentPoint));
        }

        int priorId = stateTable.states.getOrAssignId(currentPoint.b);
        int stateId = stateTable.states.getOrAssignId(temp);
        stateTable.pairIds.put(new IndexedPair<>(currentPoint.a, priorId), stateId);
        stateTable.stateSets.putIfAbsent(currentPoint.a, new HashSet<>());
        // stateSets collects every prior context seen for a node id. The exit path searches this
        // set to find the caller on top of the call stack.
        stateTable.stateSets.get(currentPoint.a).add(currentPoint);

        int latestPriorId = stateTable.states.getOrAssignId(currentPoint.b);
        int latestStateId = stateTable.states.getOrAssignId(temp);
        stateTable.pendingIds.put(new IndexedPair<>(currentPoint.a, latestPriorId), latestStateId);
    }

    private void installTransformers(final ARTypeEntry entry) {
        final AnalysisNode root = entry.getType().getAnalysisRoot();
        AnalysisNode currNode = root;
        currNode.setTransformer(analysisContext.transformerFor(currNode));

        // This walk assumes a single chain of successors that returns to the root. A node with no
        // successor throws, and a chain that never returns to the root never ends.
        currNode = currNode.getSuccessors().iterator().next();

        while (currNode != root) {
            Transformer transformer = analysisContext.transformerFor(currNode);
            currNode.setTransformer(transformer);

            currNode = currNode.getSuccessors().iterator().next();
        }
    }

    /**
     * Wraps every constructor of an ARClass into a BoundedMethod bound to that class.
     */
    private static Set<ARType> constructorTargets(final ARClass arClass) {
        Set<ARType> classInstances = new HashSet<>();
        Collection<ARMethod> constructors = arClass.getConstructors();

        for (ARMethod method : constructors) {
            classInstances.add(new BoundedMethod(method, arClass));
        }

        return classInstances;
    }

    /**
     * Propagates the state produced by {@code node} to its successors. When a stub node has become stable, the
     * result is propagated back to the pending caller of the enclosing type instead.
     */
    private void propagateToSuccessors(final AnalysisState prior, final AbstractRepresentationNode node,
                                       final AnalysisState posterior, final Collection<AnalysisNode> successors) {
        for (final AnalysisNode succ : successors) {
            final AnalysisState succState = posterior.clone();
            final IndexedPair<Integer, AnalysisState> next = new IndexedPair<>(succ.getId(), prior);
            final AnalysisState existingState = stateTable.lookupOr(next, analysisContext.emptyState());
            succState.join(existingState);

            boolean isExit = false;

            if (node instanceof StubNode) {
                final StubNode stub = (StubNode) node;
                // The state counts as stable when the successor already holds a recorded state
                // equal to the newly joined one.
                final boolean isStable = stateTable.containsId(next) && stateTable.lookupId(next).equals(succState);

                AnalysisState n = next.b;

                // An exit happens only when the stub is stable, was not just dispatched from and
                // has already been completed. In practice this needs a second stable pass.
                isExit = isStable && !pendingStubs.contains(new IndexedPair<>(stub, n)) && isStubResolved(stub, n);

                if (isStable) {
                    completedStubs.add(new IndexedPair<>(stub, n));
                }

                pendingStubs.remove(new IndexedPair<>(stub, n));
            }

            if (isExit) {
                final ARType stubParent = node.getParent();
                final ARTypeEntry entry = stubParent.getEntry();

                // The context is notified of constructor exits before the caller's view of the
                // state is built.
                if (entry.getType() instanceof ARMethod && ((ARMethod) entry.getType()).isConstructor()) {
                    analysisContext.onConstructorExit(succState, (ARMethod) entry.getType());
                }

                TypeAnalysisState callerClosure = ((TypeAnalysisState) succState).clone();

                if (stubParent instanceof ARMethod) {
                    ARMethod m1 = (ARMethod) stubParent;

                    // Parameter mappings are dropped from the caller's view unless a nested type
                    // still resolves the name to this method.
                    for (String param : m1.getParameters()) {
                        if (isNameUnshadowed(m1, param)) {
                            callerClosure.removeMappings(m1, param, callerClosure.resolveMapping(m1, param));
                        }
                    }
                }

                if (stubParent != null && !(stubParent instanceof ARFile)) {
                    // local variable mapping need to be cleaned as well.
                    Set<String> scopeSet = stubParent.getScope();
                    // Locals are dropped the same way, except for names that are also out-data,
                    // because applyExitMappings reads the return variable later.
                    scopeSet.stream().filter(vName -> !stubParent.getOutData().contains(new VariableName(vName)))
                            .filter(vName -> isNameUnshadowed(stubParent, vName))
                            .forEach(vName -> callerClosure
                                    .removeMappings(stubParent, vName, callerClosure.resolveMapping(stubParent, vName)));
                }

                List<ARInvocation> callers = stubParent.getEntry().getCallers();

                for (final ARInvocation invoCall : callers) {
                    // putIfAbsent returns null when no set was present. Such a caller has never
                    // been recorded and is skipped.
                    Set<IndexedPair<Integer, AnalysisState>> invoSet = stateTable.stateSets
                            .putIfAbsent(invoCall.getId(), new HashSet<>());

                    if (invoSet == null) {
                        continue;
                    }

                    // the caller is the program point on top of the call stack
                    IndexedPair<Integer, AnalysisState> caller = invoSet.stream()
                            .filter(p -> p.a.equals(callStack.peek().a) && p.b.equals(callStack.peek().b))
                            .findFirst().orElse(null);

                    if (caller == null) {
                        continue;
                    }

                    // pop the method invocation from the call stack
                    callStack.pop();
                    tracer.onStackChanged(callStack);


                    // propagate to all the successors of the invocation result dataport in the caller context
                    for (final AnalysisNode invocationSucc : invoCall.getSuccessors()) {
                        propagateExit(callerClosure, stubParent.getExit(), invoCall, caller,
                                (AbstractRepresentationNode) invocationSucc);
                    }

                    // The loop returns to exactly one caller per exit and then stops.
                    break;
                }

                final IndexedPair<ARTypeEntry, AnalysisState> typePoint = new IndexedPair<>(stubParent.getEntry(), prior);
                final ARType entryType = typePoint.a.getType();
                // The entry summary is keyed by the projected prior and stores the projected exit
                // state, which isReachable and dispatchTargets look up later.
                final AnalysisState projectedPrior = stateTable.analysis.restrictState(entryType, typePoint.b);
                final AnalysisState projectedExit = stateTable.analysis.restrictState(entryType, callerClosure);
                int pre = stateTable.states.getOrAssignId(projectedPrior);
                int pos = stateTable.states.getOrAssignId(projectedExit);

                stateTable.entryIds.put(new IndexedPair<>(typePoint.a, pre), pos);
            } else {
                // Non-exit propagation records the joined state and schedules the successor.
                recordState(succState, next);
                enqueue(next);
            }
        }
    }

    /**
     * Joins the callee's exit state with the caller's state, applies the exit mappings and schedules the
     * successor of the invocation.
     */
    private void propagateExit(AnalysisState state, ARTypeExit exitNode, ARInvocation invoCall,
                               IndexedPair<Integer, AnalysisState> caller, AbstractRepresentationNode invocationSucc) {
        AnalysisState currentState = state.clone();
        IndexedPair<Integer, AnalysisState> currentAttempt = new IndexedPair<>(invocationSucc.getId(), caller.b);
        // If the caller point was never recorded, the empty state is used, so the join adds
        // nothing.
        AnalysisState currentAnsSt = stateTable.lookupOr(caller, analysisContext.emptyState());

        currentState.join(currentAnsSt);
        // apply the closure on the caller
        applyExitMappings(exitNode, invoCall, (TypeAnalysisState) currentState);

        recordState(currentState, currentAttempt);
        enqueue(currentAttempt);
    }

    /**
     * Returns true unless a descendant type of {@code type} uses {@code name} and that name resolves to
     * {@code type}.
     */
    private static boolean isNameUnshadowed(final ARType type, final String name) {
        List<ARType> enclosingEntries = type.getDescendants().stream().filter(entry -> entry instanceof ARType)
                .map(t1 -> (ARType) t1).collect(Collectors.toList());

        for (ARType descendant : enclosingEntries) {
            Set<String> inner = descendant.getNamesUsedInType();
            for (String n : inner) {
                if (name.equals(n)) {
                    // Only a use that resolves back to this type counts as shadowing. A same-named
                    // variable declared elsewhere does not count.
                    if (type.equals(DependencyHashes.cachedScopes(descendant, n))) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private boolean isStubResolved(final StubNode stub, final AnalysisState state) {
        return completedStubs.contains(new IndexedPair<>(stub, state));
    }

    /**
     * Dispatches an invocation to its targets. A target that was not analyzed yet for the caller's context is
     * scheduled first; otherwise the recorded exit states of the targets are propagated to the invocation's
     * successors.
     */
    private void dispatchTargets(final TypeAnalysisState posterior, final ARInvocation invoCall,
                                 final IndexedPair<Integer, AnalysisState> point, final List<ARType> targets) {
        final AnalysisState prior = point.b;

        targets.forEach(t -> registerCallee(invoCall, t));

        // Find the first target whose entry still has to be analyzed in the caller's context
        final ARType reachableCs = targets.stream().filter(t -> !(t instanceof LazyTypeWrapper)).filter(t -> {
            TypeAnalysisState clone = withArgumentMappings(posterior, invoCall, t);
            if (!analysisContext.isApplicable(posterior, invoCall, t)) {
                // A constructor still qualifies when the context rejects it, provided its class's
                // lazy wrapper is ready.
                boolean readyConstructor = t instanceof ARMethod && ((ARMethod) t).isConstructor()
                        && lazyTypeCache.getOrCreate((ARClass) t.getParent(), invoCall).isReady();
                if (!readyConstructor) {
                    return false;
                }
            }

            boolean reachable = isReachable(clone, invoCall, t);
            IndexedPair<Integer, AnalysisState> nxtState;
            // Imports are analyzed in the empty state, so each file gets a single analysis shared
            // by all of its importers.
            if (invoCall instanceof Import) {
                nxtState = new IndexedPair<>(t.getAnalysisRoot().getId(), analysisContext.emptyState());
            } else {
                nxtState = new IndexedPair<>(t.getAnalysisRoot().getId(), clone);
            }

            return !reachable && !stateTable.containsId(nxtState);
        }).findFirst().orElse(null);

        // Analyze that target before the invocation is resolved.
        if (reachableCs != null) {
            ARType method = reachableCs;
            // analyze the invoked method rather than its bound wrapper
            while (method instanceof BoundedMethod) {
                method = ((BoundedMethod) method).getInvoked();
            }

            final TypeAnalysisState callerClosure = withArgumentMappings(posterior.clone(), invoCall, method);

            IndexedPair<Integer, AnalysisState> currentAttempt;
            currentAttempt = new IndexedPair<>(method.getAnalysisRoot().getId(), callerClosure);

            if (invoCall instanceof Import) {
                currentAttempt =
                        new IndexedPair<>(method.getAnalysisRoot().getId(), analysisContext.emptyState());
            }

            recordState(callerClosure, currentAttempt);
            enqueue(currentAttempt);

            // the call-exit node of the invocation is contained in the stubNode's successors list
            // mark the stubNode as pending to resolve the invocation after the transfer
            // between the call and the exit node has been computed
            this.pendingStubs.add(new IndexedPair<>(invoCall.getStubNode(), prior));

            callStack.push(new IndexedPair<>(invoCall.getId(), prior));
            tracer.onStackChanged(callStack);

            return;
        }

        boolean accessedImported = false;

        // propagate the results from all the targets
        for (ARType method : targets) {
            final boolean applicable = analysisContext.isApplicable(posterior, invoCall, method);

            if (applicable && isReachable(posterior, invoCall, method)) {
                final TypeAnalysisState callerClosure = withArgumentMappings(posterior, invoCall, method);

                TypeAnalysisState closureOnExit;
                IndexedPair<ARTypeEntry, AnalysisState> exitPoint;

                exitPoint = new IndexedPair<>(method.getEntry(), callerClosure);

                // For an import, the file's summary in the empty context is joined with the
                // argument-bound closure.
                if (invoCall instanceof Import) {
                    IndexedPair<ARTypeEntry, AnalysisState> key =
                            new IndexedPair<>(method.getEntry(), analysisContext.emptyState());

                    closureOnExit = (TypeAnalysisState) stateTable.lookupType(key);
                    closureOnExit.join(exitPoint.b);
                } else {
                    closureOnExit = (TypeAnalysisState) stateTable.lookupType(exitPoint);
                }

                TypeAnalysisState done = closureOnExit.clone();

                for (final AnalysisNode invocationSucc : invoCall.getSuccessors()) {
                    final IndexedPair<Integer, AnalysisState> caller = new IndexedPair<>(invoCall.getId(), prior);
                    propagateExit(done, method.getExit(), invoCall, caller, (AbstractRepresentationNode) invocationSucc);
                }

                accessedImported = true;
                continue;
            }

            if (applicable && method instanceof LazyTypeWrapper) {
                ((LazyTypeWrapper) method).setReady();
            }

            if (method instanceof LazyType) {
                // An unresolved lazy target becomes a placeholder output value.
                invoCall.setOutDataPortsValues(Collections.singleton(method));
            }
        }

        // When no target had a summary, the flow continues past the call without a return value.
        if (!accessedImported) {
            propagateFromNode(posterior, invoCall, prior);
        }
    }

    /**
     * Checks whether an exit state has been recorded for the entry of {@code t} in the invocation's context.
     */
    private boolean isReachable(final TypeAnalysisState posterior, final ARInvocation ii, final ARType t) {
        // Lazy targets are never considered reachable, which keeps them out of summary lookups.
        if (t instanceof LazyType) {
            return false;
        }

        boolean rtrn = false;

        if (ii instanceof Import) {
            rtrn = stateTable.containsType(new IndexedPair<>(t.getEntry(), analysisContext.emptyState()));
        } else {
            final TypeAnalysisState callerClosure =
                    withArgumentMappings(posterior.clone(), ii, t);

            rtrn = stateTable.containsType(new IndexedPair<>(t.getEntry(), callerClosure));
        }

        return rtrn;
    }

    /**
     * Records {@code posterior} for every successor of {@code node} and enqueues them.
     */
    private void propagateFromNode(final TypeAnalysisState posterior, final AbstractRepresentationNode node,
                                   final AnalysisState prior) {
        node.getSuccessors().forEach(succ -> {
            final IndexedPair<Integer, AnalysisState> nextAttempt = new IndexedPair<>(succ.getId(), prior);
            recordState(posterior, nextAttempt);
            enqueue(nextAttempt);
        });
    }

    /**
     * Finds all possible ARType targets of i, sorted by node id.
     */
    private List<ARType> invokePossibleTargets(final ARInvocation i, final AnalysisState prior,
                                               final IndexedPair<Integer, AnalysisState> point) {
        try {
            final TypeAnalysisState typeState = (TypeAnalysisState) prior;
            Set<? extends ARType> possibleTargets;

            if (i instanceof MethodInvocation) {
                possibleTargets = receiverTargets((MethodInvocation) i);
            } else if (i instanceof Import) {
                possibleTargets = resolveImport(i, typeState, point);
            } else {
                throw new UnsupportedOperationException();
            }

            final List<ARType> ts = new LinkedList<>(possibleTargets);

            // Sort targets to ensure deterministic call graph generation and traversal
            ts.sort(Comparator.comparingInt(AnalysisNode::getId));
            return ts;
        } catch (final Exception e) {
            // Any failure during resolution is logged and reported as no targets, so the
            // invocation falls through to plain propagation.
            logger.accept("missing target in invokePossibleTargets "
                    + e.getMessage()
                    + "  "
                    + ",Invocation:"
                    + i.toCode());
            return new LinkedList<ARType>();
        }
    }

    /**
     * Resolves an ARInvocation Import to an ARFile.
     *
     * @param i -  The Import to resolve.
     * @param prior -  The AnalysisState at the import.
     * @param callerPoint - The program point of the import.
     * @return - ARFile instances that i imports.
     */
    private Set<ARType> resolveImport(final ARInvocation i, final TypeAnalysisState prior,
                                      final IndexedPair<Integer, AnalysisState> callerPoint) {
        try {
            final Import imp = (Import) i;
            final String absPath = imp.getImportedFilepath();

            // When the lazy file exits, it dispatches in the empty state, and only if the loader
            // agrees to load the file for this import.
            Consumer<ARType> exitNotifier = t -> {
                if (analysisContext.loader()
                        .shouldLoad(prior, imp)) {
                    TypeAnalysisState reducedPrior =
                            (TypeAnalysisState) analysisContext.emptyState();
                    dispatchTargets(reducedPrior, imp, callerPoint, Lists.newArrayList(t));
                }
            };

            Consumer<ARType> entryNotifier =
                    (t) -> registerCallee(imp, t);

            // A missing or nonexistent path yields no targets instead of an error.
            if (Strings.isNullOrEmpty(absPath) || !Files.exists(Paths.get(absPath))) {
                return Collections.emptySet();
            }

            if (imp instanceof ImportAll) {
                return Collections.singleton(analysisContext.loadFile(imp.getImportedFilepath()));
            }

            if (analysisContext.loader().isLoaded(imp)) {
                return Collections.singleton(analysisContext.loadFile(absPath));
            }

            ARFile lazyInstance = new LazyARFile(Paths.get(absPath), analysisContext, exitNotifier, entryNotifier, (Import) i);
            return Collections.singleton((ARType) lazyInstance);


        } catch (final ImportParseException e) {
            logger.accept("Can't parse import node " + i.toCode());
            return Collections.emptySet();
        }
    }

    /**
     * Applies the argument mappings of an ARInvocation {@code call} to the given {@code TypeAnalysisState}.
     *
     * The mappings depends on the passed type and may include the implicit receiver arguments e.g., this and super.
     *
     * @param state that about to be updated with the argument mappings (if any).
     * @param call that holds the information about the inflow data to the invocation.
     * @param clazz to be invoked.
     *
     * @return A clone of {@code state} that includes the augmentations induced by the inflow of arguments,
     * or {@code state} itself when {@code clazz} is an ARFile.
     */
    private TypeAnalysisState withArgumentMappings(final TypeAnalysisState state,
                                                   final ARInvocation call, final ARType clazz) {
        // Files take no arguments, so the same state object is returned uncloned.
        if (clazz instanceof ARFile) {
            return state;
        }

        TypeAnalysisState localClosure = state.clone();

        if (call instanceof MethodInvocation) {
            List<Set<ARType>> argumentPorts = argumentTargets(call);
            Set<ARType> receivers = targetsFor((MethodInvocation) call, clazz);

            if (receivers != null && !(receivers.isEmpty())) {
                // The receiver is inserted as argument 0, ahead of the explicit arguments.
                argumentPorts.add(0, receivers);
            }

            // The cast assumes that every target that is not a file is an ARMethod. Any other
            // target type throws a ClassCastException.
            analysisContext.bindArguments((ARMethod) clazz, (MethodInvocation) call, argumentPorts)
                    .forEach((b) -> {
                        localClosure.addMapping(b.type, b.name, b.targets);
                    });
        }

        return localClosure;
    }

    private Set<ARType> targetsFor(final MethodInvocation mi, final ARType targetScript) {
        final Set<ARType> receivers;

        if (targetScript instanceof ARMethod && ((ARMethod) targetScript).isConstructor()) {
            receivers = enclosingClassOf(targetScript);
        } else if (isInstanceCall(mi, targetScript)) {
            // For instance calls on a member expression, the receiver object comes from in-port 1.
            receivers = ((InDataPort) mi.getInDataPorts().get(1)).getConnection().getData();
        } else {
            receivers = boundReceiverTargets(mi, targetScript);
        }

        return receivers;
    }

    private Set<ARType> enclosingClassOf(final ARType targetScript) {
        final Set<ARType> receivers;
        final ARType parent = targetScript.getParent();

        if (parent instanceof ARClass) {
            receivers = Collections.singleton(parent);
        } else {
            logger.accept(
                    "Error can not fine Class of constructor: ARMethod" + targetScript.toCode());
            receivers = Sets.newHashSet();
        }

        return receivers;
    }

    private static boolean isInstanceCall(final MethodInvocation mi, final ARType targetScript) {
        return targetScript instanceof ARMethod && ((ARMethod) targetScript)
                .isClassMethod() && mi.getTarget() instanceof MemberExpression && !(targetScript instanceof BoundedMethod) && !((ARMethod) targetScript).isStatic();
    }

    private Set<ARType> boundReceiverTargets(final MethodInvocation mi, final ARType targetScript) {
        final Set<ARType> receivers;

        if (targetScript instanceof ARMethod) {
            ARMethod targetMethod = unwrapMethod((ARMethod) targetScript);
            Set<BoundedMethod> boundMethods = boundMethodsFor(mi, targetMethod);

            if (!boundMethods.isEmpty() || (targetMethod != null && targetMethod.isInstanceMethod())) {
                receivers = boundMethods.stream().map(BoundedMethod::getBounding).collect(Collectors.toSet());

                if (targetMethod != null && targetMethod.isInstanceMethod()) {
                    receivers.add(targetMethod.getParent());
                }
            } else {
                // Null means that no receiver is bound. The caller then passes only the explicit
                // arguments.
                receivers = null;
            }
        } else {
            receivers = null;
        }

        return receivers;
    }

    private Set<BoundedMethod> boundMethodsFor(final MethodInvocation mi, final ARMethod targetMethod) {
        return receiverTargets(mi).stream().filter(e -> e instanceof BoundedMethod)
        .map(e -> (BoundedMethod) e).filter(e -> e.getInvoked().equals(targetMethod))
        .collect(Collectors.toSet());
    }

    private static ARMethod unwrapMethod(final ARMethod ar) {
        ARMethod targetMethod;

        if (ar instanceof BoundedMethod) {
            targetMethod = ((BoundedMethod) ar).getInvoked();
        } else {
            targetMethod = ar;
        }

        return targetMethod;
    }
}
