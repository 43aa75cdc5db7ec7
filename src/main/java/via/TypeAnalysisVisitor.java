package via;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARVisitor;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.Assignment;
import org.lorlerix.analysis.ar.nodes.BoundedMethod;
import org.lorlerix.analysis.ar.nodes.DataFlowConnection;
import org.lorlerix.analysis.ar.nodes.DefaultAssignment;
import org.lorlerix.analysis.ar.nodes.Identifier;
import org.lorlerix.analysis.ar.nodes.ImportAllReceiver;
import org.lorlerix.analysis.ar.nodes.InDataPort;
import org.lorlerix.analysis.ar.nodes.LazyARFile;
import org.lorlerix.analysis.ar.nodes.LazyType;
import org.lorlerix.analysis.ar.nodes.Literal;
import org.lorlerix.analysis.ar.nodes.MemberExpression;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.ar.nodes.RefType;
import org.lorlerix.analysis.ar.nodes.Return;
import org.lorlerix.analysis.ar.nodes.ReturnFile;
import org.lorlerix.analysis.ar.nodes.TypeInstance;
import org.lorlerix.analysis.ar.nodes.UnpackArgument;
import org.lorlerix.analysis.ar.nodes.VariableName;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

/**
 * Base visitor for the type analysis: each visit returns a consumer that is later applied to a
 * type analysis state, so visiting a node only builds the step and never changes a state by
 * itself.
 */
abstract class TypeAnalysisVisitor extends ARVisitor {

    private final Set<ARFile> files;
    /**
     * Shared no-op step returned for node kinds this visitor has no rule for.
     */
    private final Consumer<TypeAnalysisState> emptyConsumer = s -> {
    };
    private final String targetName;
    private final InvocationFilter filter;

    public TypeAnalysisVisitor(Set<ARFile> files, InvocationFilter filter, String targetName) {
        this.files = files;
        this.filter = filter;
        this.targetName = targetName;
    }

    /**
     * Replaces every ready {@link LazyARFile} in the set by the type it wraps.
     */
    private static Set<ARType> unwrapReadyFiles(final Set<ARType> classes) {
        // Lazy files that are not ready stay in the set unchanged, so they can be resolved on a
        // later pass.
        return classes.stream().map(i -> {
            if (i instanceof LazyARFile && ((LazyARFile) i).isReady()) {
                return ((LazyARFile) i).getWrapped();
            }

            return i;

        }).collect(Collectors.toSet());
    }

    /**
     * Binds the values flowing into the assignment to its lhs, either as a name in a scope or as a
     * member of the evaluated lhs objects.
     */
    public Consumer<TypeAnalysisState> visitAssignment(Assignment assignment, Void param) {
        return state -> {
            // copy out data assigned from mapped nodes pointed from rhs
            ArrayList<InDataPort> inDataPorts = assignment.getInDataPorts();
            // With one input port that port carries the value; with two ports the first is the lhs
            // member access and the second the rhs value.
            Set<ARType> data = inDataPorts.get(0).getConnection().getData();
            if (inDataPorts.size() == 2) { // assignmentOp would have 2 inputs and would want to take the second one
                data = inDataPorts.get(1).getConnection().getData(); // rhs
            }

            // A connection without data is treated as an empty set, so the lhs is still declared
            // but bound to nothing.
            if (data == null) {
                data = new HashSet<>();
            }
            Set<ARType> newVal = data;
            // this is to handle the case setup = request.setup
            if (assignment.getRhs() instanceof MemberExpression) {
                MemberExpression memExpr = (MemberExpression) assignment.getRhs();
                AbstractRepresentationNode object = memExpr.getObject();
                // Member reads on an identifier that names an accessible type keep their values as
                // they are; every other member read wraps class methods so they stay bound to
                // their owner.
                if (!(memExpr.getObject() instanceof Identifier)
                        || !(object instanceof Identifier)
                        || assignment.getParent().getAccessibleType(((Identifier) object).getName()) == null) {

                    HashSet<ARType> boundedMethods = new HashSet<ARType>();
                    // wrap each class method in a BoundedMethod bound to its parent
                    newVal.forEach(val -> {
                        if (val instanceof ARMethod && ((ARMethod) val).isClassMethod()) {
                            boundedMethods.add(new BoundedMethod(((ARMethod) val), val.getParent()));
                        } else {
                            boundedMethods.add(val);
                        }
                    });

                    newVal = boundedMethods;
                }
            } // end special handling
            final Set<ARType> assigned = newVal;

            if (assignment.getLhs() instanceof Identifier) {
                String resultName = ((Identifier) assignment.getLhs()).getName();
                // The clone is discarded, so the mapping below is added to the state passed in.
                state.clone();
                // Binds the name in the scope that already holds it, or declares it in the
                // assignment's parent when no scope does.
                Set<ARType> resolvedRhs = resolveOrDeclare(assignment, resultName);
                resolvedRhs.forEach(c -> {
                    state.addMapping(c, resultName, assigned);
                });
                return;
            }

            if (assignment.getLhs() instanceof MemberExpression) {
                assignToMemberTarget(assignment, state, assigned);
                return;
            }

            // Only identifier and member expression targets are supported; any other lhs stops the
            // analysis.
            throw new RuntimeException("Assignment lhs is of unsupported type [" + assignment.getLhs().getClass() + "]");
        };
    }

    /**
     * Binds the RHS values to the member of the lhs.
     * <p>
     * lhs.member = VALUE
     * <p>
     * new bindings are created for lhs.member using evaluated lhs and VALUE
     *
     * @param assignment node
     * @param state      type state
     * @param rhs        RHS for the assignment
     */
    private void assignToMemberTarget(Assignment assignment, TypeAnalysisState state, Set<ARType> rhs) {
        // nothing to bind
        if (rhs.isEmpty()) {
            return;
        }

        // Requires exactly two inputs: port 0 is the evaluated lhs object, port 1 the assigned
        // value.
        assert assignment.getInDataPorts().size() == 2; // member access MemberExpression and assigned value
        Set<ARType> lhsData = assignment.getInDataPorts().get(0).getConnection().getData();

        Set<LazyARFile> rhsLazyFiles = lazyFilesOf(rhs);
        Set<LazyARFile> lhsLazyFiles = lazyFilesOf(lhsData);

        boolean issueOfInterest = rhsLazyFiles.stream()
                .anyMatch(f -> {
                    return filter.accepts(state, f, f.getImportNode());
                });

        // the lazy files of the lhs are only created when the rhs is of interest
        if (!(lhsLazyFiles.isEmpty()) && (issueOfInterest || rhs.stream().anyMatch(f -> {
            if (f instanceof LazyARFile) {
                return false;
            } else {
                return filter.isTypeAllowed(f.getARFile());
            }
        }))) {
            createFiles(lhsLazyFiles);
        }

        MemberExpression lhs = (MemberExpression) assignment.getLhs();
        // Each possible lhs object receives the binding, because the lhs may evaluate to several
        // types.
        for (ARType lhsEntry : lhsData) {
            if (lhsEntry instanceof RefType) { // if it is a reference try to assign through eval the lhs object mapping the rhs
                assignThroughReference(state, rhs, lhsEntry, lhs.getMember());
                continue;
            }

            // Lazy files that are not ready are skipped, since they have no scope to bind into
            // yet.
            if (!(lhsEntry instanceof LazyARFile) || ((LazyARFile) lhsEntry).isReady()) {
                // static fields are bound on the wrapped type
                if (lhsEntry instanceof TypeInstance && ((TypeInstance) lhsEntry).getWrapped().isStaticField(lhs.getMember())) {
                    lhsEntry = ((TypeInstance) lhsEntry).getWrapped();
                }

                lhsEntry.addNameToScope(lhs.getMember());
                // The name is added to the scope before the mapping so later identifier lookups
                // find it.
                state.addMapping(lhsEntry, lhs.getMember(), rhs);
            }

        }
    }

    /**
     * Assigns rhs through reference memExpr --
     * example:
     * <p>
     * Reference(this.x) --> evaluates reference using type analysis state and create a new binding for it on the RHS
     * <p>
     * this.x = rhs --> Reference(this.x)
     *
     * @param state    type state
     * @param rhs      rhs of the assignment
     * @param lhsEntry lhs is a reference - the reference will evaluate to receiver type
     *                 - from the receiver type type mapping --> get binding for the field
     * @param lhsName  the member name containing the name
     */
    private void assignThroughReference(TypeAnalysisState state, Set<ARType> rhs, ARType lhsEntry, String lhsName) {

        // Re-evaluates the original member expression against the current state to find the
        // objects the reference points to.
        RefType ref = (RefType) lhsEntry;
        MemberExpression originalMemberExpression = ref.getOriginalMemberExpression();
        // 1 eval lhs of member expression
        ((Consumer<TypeAnalysisState>) originalMemberExpression.accept(this, null)).accept(state);
        // 2 collect the types produced by the member expression
        Set<ARType> calleeType = originalMemberExpression.getOutDataPorts().get(0) // callee
                .getConnections().stream().map(DataFlowConnection::getData)
                .flatMap(Set::stream).collect(Collectors.toSet());

        // Callees that are themselves references are skipped, so one binding never follows a chain
        // of references.
        for (ARType callee : calleeType) {
            // 3 add a binding of the lhs name on every non-reference callee
            if (!(callee instanceof RefType)) {
                callee.addNameToScope(lhsName);
            } else {
                continue;
            }
            state.addMapping(callee, lhsName, rhs);
        }
    }

    /**
     * Same result as lazyFilesIn; returns a new mutable set, empty when no lazy file is present.
     */
    private static Set<LazyARFile> lazyFilesOf(Set<ARType> files) {
        Set<LazyARFile> lazyFiles = new HashSet<>();

        for (ARType i : files) {
            if (i instanceof LazyARFile) {
                lazyFiles.add((LazyARFile) i);
            }
        }
        return lazyFiles;
    }

    private static void createFiles(Set<LazyARFile> files) {
        files.forEach(f -> f.createArFile());
    }

    /**
     * Binds the value only when the name has no mapping yet, so an explicit assignment earlier in
     * the flow takes precedence over the default.
     */
    public Consumer<TypeAnalysisState> visitDefaultAssignment(DefaultAssignment assignment, Void arg) {
        return state -> {
            final ARType c = assignment.getParent();
            if (assignment.getLhs() instanceof Identifier) {
                String resultName = ((Identifier) assignment.getLhs()).getName();

                final Set<ARType> types = state.getMapping(c, resultName);
                if (types.isEmpty()) {
                    visitAssignment(assignment, arg)
                            .accept(state);
                }
            } else {
                // Only identifier targets are supported for default assignments.
                throw new RuntimeException("Default assignments with LHS that are not Identifier are not supported");
            }
        };
    }

    private static Set<ARType> resolveOrDeclare(Assignment assignment, String resultName) {
        // A null result means no enclosing scope declares the name yet.
        ARType c = DependencyHashes.cachedScopes(assignment.getParent(), resultName);
        if (c == null) {
            c = assignment.getParent();
            final String name = resultName;
            c.addNameToScope(name);
        }
        final HashSet<ARType> objectHashSet = Sets.newHashSet(c);
        return objectHashSet;
    }

    public Consumer<TypeAnalysisState> visitNode(AbstractRepresentationNode node, Void arg) {
        return emptyConsumer;
    }

    public Consumer<TypeAnalysisState> visitMemberExpression(MemberExpression memberExpression, Void param) {
        return state -> {
            // First union all inputs from object port and get all classes.
            Set<ARType> lhs = memberExpression.getInDataPorts().stream()
                    .map(ip -> ip.getConnection().getData()).flatMap(Set::stream)
                    .collect(Collectors.<ARType>toSet());
            
            // Instances are searched together with their wrapped type, so members bound on the
            // type are found through an instance.
            Set<ARType> items = lhs.stream().filter(c -> c instanceof TypeInstance)
            		.map(c -> ((TypeInstance) c).getWrapped()).collect(Collectors.toSet());
            lhs.addAll(items);

            String member = memberExpression.getMember();
            Set<ARType> classes = new HashSet<>();

            for (ARType i : lhs) {
                // Lazy types that are not ready cannot be looked into yet.
                if (i instanceof LazyType && !((LazyType) i).isReady()) {
                    // lazy types that are not ready yet are passed on unchanged
                    classes.add(i);
                    continue;
                } 

                Set<ARType> owners = Sets.newHashSet(i);
                if (i instanceof ARClass) {
                    // the member may also be bound in one of the superclasses
                    owners.addAll(((ARClass) i).getProcessedSuperclassHierarchy());
                }
                Set<ARType> obtainable = new HashSet<>();
                obtainable.addAll(owners.stream()
                        .flatMap(k -> state.getMapping(k, member).stream())
                        .collect(Collectors.toSet()));
                // Members come both from state mappings and from the types reachable by name in
                // the owner.
                obtainable.addAll(i.getAccessibleTypes(member));
                classes.addAll(unwrapReadyFiles(obtainable));
            }
            setOutDataValues(memberExpression, classes);
        };
    }

    /**
     * Resolves a name by looking in the state, in scopes outward from the node's parent, and in
     * every known file.
     */
    public Consumer<TypeAnalysisState> visitIdentifier(Identifier id, Void param) {
        return state -> {
            // An identifier with no consumer needs no value.
            if (id.getOutDataPorts() == null || id.getOutDataPorts().isEmpty()) {
                return;
            }
            Set<ARType> found = state.resolveMapping(id.getParent(), id.getName());

            ARType c = id.getParent();
            Set<ARType> subtypes = new HashSet<>();
            // Walks outward through parents and stops at the first scope yielding a match or at
            // the root.
            while (isUnresolved(subtypes, c)) {
                // Which scopes are searched for direct subtypes is decided by the subclass.
                if (acceptsType(c)) {
                    subtypes = c.getDirectSubtypes().stream()
                            .filter(k -> k.getName().equals(id.getName()))
                            .collect(Collectors.toSet());
                }

                if (c instanceof ARClass) {
                    // check also the superclasses of the class
                    if (isUnresolved(subtypes, c)) {
                        Set<ARClass> superclasses = ((ARClass) c).getProcessedSuperclasses();
                        subtypes.addAll(superclasses.stream()
                                .map(arc -> arc.getAccessibleTypes(id.getName()))
                                .reduce(new HashSet<>(), Sets::union));
                    }
                }
                c = c.getParent();
            }
            found.addAll(subtypes);

            // Names visible at file level in any analysed file are added whatever scope matched.
            for (ARFile file : files) {
                Set<ARType> fileRes;
                if (!(fileRes = file.getAccessibleTypes(id.getName())).isEmpty()) {
                    found.addAll(fileRes);
                }
            }

            id.setOutDataPortsValues(unwrapReadyFiles(found));
        };
    }

    private static boolean isUnresolved(Set<ARType> subtypes, ARType c) {
        return (subtypes == null || subtypes.isEmpty()) && c != null;
    }

    abstract boolean acceptsType(ARType c);

    public Consumer<TypeAnalysisState> visitLiteral(Literal node, Void arg) {
        return state -> {
        };
    }

    /**
     * Binds each returned value to the matching output name of the enclosing node, by position.
     */
    public Consumer<TypeAnalysisState> visitReturn(Return ret, Void arg) {
        return state -> {
            ArrayList<InDataPort> inData = ret.getInDataPorts();
            List<VariableName> outData = ret.getParent().getOutData();
            // A return either carries no values or one value per output name.
            assert inData.size() == 0 || inData.size() == outData.size();

            for (int i = 0; i < inData.size(); i++) {
                state.addMapping(ret.getParent(),
                        outData.get(i).getName(),
                        inData.get(i).getConnection().getData());
            }
        };
    }

    /**
     * Binds every output name of the file to the file itself.
     *
     * @param file return of the last file node statement
     */
    public Consumer<TypeAnalysisState> visitReturnFile(ReturnFile file, Void arg) {
        return state -> {
            ARFile f = (ARFile) file.getParent();
            for (VariableName vName : f.getOutData()) {
                state.addMapping(f, vName.getName(), Collections.singleton(f));
            }
        };
    }

    /**
     * @param imported object encapsulating the imported files
     *                 target will be able to access the unpacked type at its global scope
     */
    public Consumer<TypeAnalysisState> visitImportAll(ImportAllReceiver imported, Void arg) {
        // Copies every binding of the imported file into the importing file so its names resolve
        // there.
        return state -> {
            assert imported.getInDataPorts().size() == 1;

            // Resolve exported names and export them to the current file
            Set<ARType> importedData = imported.getInDataPorts().get(0).getConnection().getData();
            // At most one file is expected; no file means the import could not be resolved and
            // nothing is exported.
            assert importedData.size() <= 1;

            if (importedData.size() == 0) {
                return;
            }
            ARType importedFile = importedData.iterator().next();
            assert importedFile instanceof ARFile;

            // Export symbols
            ARFile f = imported.getARFile();

            f.expandAccessibleTypes((ARFile) importedFile);
            state.getMappings(importedFile).forEach(e -> state.addMapping(f, e.name, e.types()));
        };
    }

    public Consumer<TypeAnalysisState> visitClass(ARClass arClass, Void arg) {
        return state -> {
            // Superclass inputs that are still lazy files are materialised before the hierarchy is
            // expanded.
            for (InDataPort inPort : arClass.getInDataPorts()) {
                Set<ARClass> superclasses = inPort.getConnection().getData().stream()
                        .filter(v -> v instanceof ARClass)
                        .map(v -> (ARClass) v)
                        .collect(Collectors.toSet());
                // create any files representing supertype
                Set<ARType> inData = inPort.getConnection().getData();
                Set<LazyARFile> supers = lazyFilesIn(inData);
                createFiles(supers);
                arClass.expandSuperclasses(superclasses);
            }
        };
    }

    /**
     * Every outgoing connection receives the same set instance.
     */
    private static void setOutDataValues(AbstractRepresentationNode memberExpression, Set<ARType> classes) {
        memberExpression.getOutDataPorts()
                .forEach(action -> action.getConnections().forEach(
                        data -> data.setData(classes)
                ));
    }

    /**
     * Creates the lazy files of the invocation's first input when the filter accepts one of them.
     * A call through the target name inside a class outputs the processed superclasses of that class.
     */
    public Consumer<TypeAnalysisState> visitInvocation(MethodInvocation invocation, Void param) {
        return state -> {
            // Only the first input, the call target, is checked for lazy files.
            Set<LazyARFile> arFiles = lazyFilesIn(invocation.getInDataPorts().get(0).getConnection().getData());

            boolean issueAtCurrentDistance = arFiles.stream().anyMatch(f -> {
                return filter.accepts(state, (LazyARFile) f, invocation);
            });

            if (issueAtCurrentDistance) {
                createFiles(arFiles);
            }

            // Output is replaced only inside a class and only when the callee is an identifier
            // equal to the target name.
            boolean isEnclosingType = enclosingClass(invocation) != null
                    && invocation.getTarget() instanceof Identifier && targetName.equals(((Identifier) invocation.getTarget()).getName());
            if (isEnclosingType) {
                setOutDataValues(invocation, Sets.newHashSet(enclosingClass(invocation).getProcessedSuperclasses()));
            }
        };
    }

    /**
     * Filters the {@link LazyARFile}s out of a set of types.
     *
     * @param classNodes set of class nodes to be filtered for lazy files
     * @return {@link Set} of {@link LazyARFile}
     */
    private static Set<LazyARFile> lazyFilesIn(final Set<ARType> classNodes) {
        return classNodes.stream()
                .filter(i -> i instanceof LazyARFile)
                .map(i -> (LazyARFile) i)
                .collect(Collectors.toSet());
    }

    /**
     * Returns the nearest ancestor that is a class, or null when the node is not inside one.
     */
    private static ARClass enclosingClass(AbstractRepresentationNode member) {
        while (member.getParent() != null) {
            if (member.getParent() instanceof ARClass) {
                return (ARClass) member.getParent();
            }
            member = member.getParent();
        }
        return null;
    }

    public Consumer<TypeAnalysisState> visitUnpack(UnpackArgument param, Void arg) {
        return state -> {
            Set<ARType> res = new HashSet<>();
            List<InDataPort> inDataPorts = param.getInDataPorts();
            for (InDataPort i : inDataPorts) {
                Set<ARType> data = i.getConnection().getData();

                // only WSCollection instances are unpacked into their items
                for (ARType c : data) {
                    // Other values are dropped, so unpacking anything else yields an empty set.
                    if (!(c instanceof TypeInstance) || !c.getName().equals("WSCollection")) {
                        continue;
                    }
                    res.addAll(state.getMapping(c, "items"));
                }
            }

            param.setOutDataPortsValues(res);
        };
    }

    /**
     * Dispatch overloads forward each node kind to its typed visit method; the argument is always
     * expected to be null.
     */
    @Override
    public Object visit(AbstractRepresentationNode node, Object arg) {
        return visitNode(node, (Void) arg);
    }

    @Override
    public Object visit(UnpackArgument param, Object arg) {
        return visitUnpack(param, (Void) arg);
    }

    @Override
    public Object visit(ImportAllReceiver node, Object arg) {
        return visitImportAll(node, (Void) arg);
    }

    @Override
    public Object visit(ReturnFile file, Object arg) {
        return visitReturnFile(file, (Void) arg);
    }

    @Override
    public Object visit(MemberExpression memberExpression, Object arg) {
        return visitMemberExpression(memberExpression, (Void) arg);
    }

    @Override
    public Object visit(Return ret, Object arg) {
        return visitReturn(ret, (Void) arg);
    }

    @Override
    public Object visit(Literal literal, Object arg) {
        return visitLiteral(literal, (Void) arg);
    }

    @Override
    public Object visit(Identifier id, Object arg) {
        return visitIdentifier(id, (Void) arg);
    }

    @Override
    public Object visit(MethodInvocation invocation, Object arg) {
        return visitInvocation(invocation, (Void) arg);
    }

    @Override
    public Object visit(DefaultAssignment assignment, Object arg) {
        return visitDefaultAssignment(assignment, (Void) arg);
    }

    @Override
    public Object visit(Assignment assignment, Object arg) {
        return visitAssignment(assignment, (Void) arg);
    }

    @Override
    public Object visit(ARClass arClass, Object arg) {
        return visitClass(arClass, (Void) arg);
    }
}
