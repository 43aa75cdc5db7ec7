/*
 * Models a scope-bearing node of the representation and builds its control-flow list and data
 * edges. initCfg fills cfg with a stub node first, then receivers after each ImportAll, then
 * nested classes, then a closing node. getAnalysisRoot links cfg into a ring and tags every node
 * with the stub and this type's entry. It then turns each node's inData names into port
 * connections to the nearest earlier node that outputs the same name. Call sites found during
 * analysis are kept per invocation in CallSites, and clearData resets the data on every connection
 * down the declaration tree.
 */
package org.lorlerix.analysis.ar.nodes;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisNode;

import via.DataFlowVisitor;
import via.PathNormalizer;

public abstract class ARType extends AbstractRepresentationNode {

    /**
     * Source locations of this type; addLocation keeps them free of duplicates.
     */
    private final List<Location> locations = new LinkedList<>();
    /**
     * Entry and exit are created together in the constructor and point at each other; they stay
     * null for classes whose name contains LazyARFile.
     */
    ARTypeExit exit;
    ARTypeEntry entry;
    /**
     * May be null here; getDeclarations creates it on first use, so read it through that getter.
     */
    protected List<ARType> declarations;

    protected List<VariableDeclaration> variableDeclarations = new LinkedList<>();

    /**
     * Guards initCfg, so a second call does not insert a second stub and closing node.
     */
    private boolean initialized = false;
    protected String name;
    /**
     * Ordered node list of this type; after initCfg, element 0 is the StubNode that getStubNode
     * and getAnalysisRoot expect.
     */
    protected List<AbstractRepresentationNode> cfg;
    /**
     * Null for classes whose name contains LazyARFile, so the call-site getters need a type whose
     * constructor built it.
     */
    protected CallSites callSites;
    /**
     * Names claimed in this type; addNameToScope drops null and empty names.
     */
    protected Set<String> scope = new HashSet<>();
    private DeclarationModifiers modifiers;
    /**
     * Cached result of getAnalysisRoot; once set, later calls skip ring building and data-edge
     * linking.
     */
    public AbstractRepresentationNode root;
    private static final Random rand = new Random();


    /**
     * Classes whose name contains LazyARFile skip this setup. For all others, the exit is built
     * first because the entry needs it, and then the exit is linked back to the entry. The
     * variable from createNewVarWithUniqueName becomes an output name of this type, and a null
     * from an override adds nothing.
     */
    ARType() {
        if (!this.getClass().getName().contains("LazyARFile")) {
            exit = new ARTypeExit(this);
            entry = new ARTypeEntry(this, exit);
            exit.setEntry(entry);
            callSites = new CallSites();

            VariableName newVar;
            if ((newVar = createNewVarWithUniqueName()) != null) {
                this.outData.add(newVar);
            }
        }
    }

    /**
     * Falls back to DeclarationModifiers.DEFAULT while no modifiers are set.
     */
    public DeclarationModifiers getModifiers() {
        if (modifiers == null) {
            return DeclarationModifiers.DEFAULT;
        }
        return modifiers;
    }

    /**
     * Relies on initCfg having put the stub at cfg[0]; before that, or with an empty cfg, it
     * throws IllegalStateException.
     */
    @Override
    public StubNode getStubNode() {
        if (cfg != null && !cfg.isEmpty() && cfg.get(0) instanceof StubNode) {
            return (StubNode) cfg.get(0);
        }
        throw new IllegalStateException(this + " doesnt hold a StubNode at cfg[0]");
    }

    /**
     * Prepends each ancestor's name and a colon, so method c in class B in file a yields a:B:c.
     */
    public String getFullyQualifiedName() {
        StringBuilder fqName = new StringBuilder(getName());
        ARType currParent = this.getParent();
        while (currParent != null) {
            fqName.insert(0, currParent.getName() + ":");
            currParent = currParent.getParent();
        }

        return fqName.toString();
    }


    /**
     * Starts at this type itself, so a class returns itself; returns null when no type on the
     * parent chain is an ARClass.
     */
    public ARType getARClass() {
        ARType classType = this;
        while (classType != null) {
            if (classType instanceof ARClass) {
                return classType;
            }
            classType = classType.getParent();
        }

        return classType;

    }

    public ARTypeEntry getEntry() {
        return entry;
    }

    public ARTypeExit getExit() {
        return exit;
    }

    /**
     * Resolves the target before recording it, and each resolving case re-enters this method. A
     * BoundedMethod is replaced by the type it invokes, and a ready LazyARFile is replaced by its
     * file. A LazyType target is never recorded.
     */
    public void addCallSite(ARInvocation invocation, ARType target) {
        if (target instanceof BoundedMethod) {
            addCallSite(invocation, ((BoundedMethod) target).getInvoked());
        } else if (target instanceof LazyARFile && ((LazyARFile) target).isReady()) {
            addCallSite(invocation, target.getARFile());
        } else if (!(target instanceof LazyType)) {
            callSites.add(invocation, target);
        }
    }

    /**
     * Idempotent through the initialized flag; nodes already in cfg end up between the stub and
     * the nested classes.
     */
    public void initCfg() {
        if (initialized) {
            return;
        }

        if (cfg == null) {
            cfg = new LinkedList<>();
        }
        // The stub must come first: getStubNode reads cfg[0], and getAnalysisRoot takes cfg[0] as
        // the root of the ring.
        StubNode stubNode = new StubNode(this);
        cfg.add(0, stubNode);

        // Runs after the stub insert, so the indexes it finds already account for that shift.
        addImportAllReceivers();

        addClassDeclarations();

        // A file ends with an invocation of its functions, whose identifier is also declared as a
        // variable of the file, followed by ReturnFile; any other type ends with a TailNode.
        if (this instanceof ARFile) {
            ARFile arFile = (ARFile) this;
            FileFunctionsInvocation fileFInv = FileFunctionsInvocation.createFileFunctionsInvocationWithIdentifier(arFile);
            VariableDeclaration fileFunctionsInvId = new VariableDeclaration(fileFInv.getIdentifier());
            variableDeclarations.add(fileFunctionsInvId);
            cfg.add(fileFInv);
            cfg.add(new ReturnFile(arFile));
        } else {
            TailNode tailNode = new TailNode(this);
            cfg.add(tailNode);
        }

        initialized = true;
    }

    /**
     * Nested classes become cfg nodes in declaration order; other declarations stay out of cfg.
     */
    private void addClassDeclarations() {
        getDeclarations().stream()
                .filter(it -> it instanceof ARClass)
                .map(it -> (ARClass) it)
                .forEach(arc -> cfg.add(arc));
    }

    /**
     * Walking the found indexes from last to first keeps the earlier ones valid. With [Stub,
     * ImportAll, X, ImportAll], the indexes are 1 and 3. Inserting at 4 and then at 2 gives [Stub,
     * ImportAll, R, X, ImportAll, R].
     */
    private void addImportAllReceivers() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < cfg.size(); i++) {
            if (cfg.get(i) instanceof ImportAll) {
                indexes.add(i);
            }
        }
        for (int i = indexes.size() - 1; i >= 0; i--) {
            cfg.add(indexes.get(i) + 1, new ImportAllReceiver(this));
        }
    }

    public List<Location> getLocations() {
        return locations;
    }

    public List<ARType> getDeclarations() {
        if (declarations == null) {
            declarations = new LinkedList<>();
        }
        return declarations;
    }

    public List<VariableDeclaration> getVariableDeclarations() {
        if (variableDeclarations == null) {
            variableDeclarations = new LinkedList<>();
        }

        return variableDeclarations;
    }

    /**
     * Collects identifier names among the descendants of cfg entries, skipping entries that are
     * themselves types; cfg must be set, or this throws NullPointerException.
     */
    public Set<String> getNamesUsedInType() {
        Set<String> inTypeNames = cfg.stream()
                .filter(it -> !(it instanceof ARType))
                .flatMap(it -> it.getDescendants().stream())
                .filter(it -> it instanceof Identifier)
                .map(it -> ((Identifier) it).getName())
                .collect(Collectors.toSet());

        return inTypeNames;

    }

    /**
     * Returns a shared immutable empty list while cfg is null, so nothing may be added to the
     * result before initCfg.
     */
    public List<AbstractRepresentationNode> getCfg() {
        if (cfg != null) {
            return cfg;
        }
        return Collections.emptyList();
    }

    public void addLocation(Location location) {
        if (!locations.contains(location)) {
            this.locations.add(location);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the first type named name in the order of getAccessibleTypesByLexicalOrder, so the
     * innermost match wins; returns null when none matches.
     */
    public ARType getAccessibleType(String name) {
        List<ARType> accessibleTypes = getAccessibleTypesByLexicalOrder();
        for (ARType accessibleType : accessibleTypes) {
            if (accessibleType.name.equals(name)) {
                return accessibleType;
            }
        }
        return null;
    }

    /**
     * Searches this type's direct subtypes, then each parent in turn. It stops at the first level
     * with any match and returns every match at that level. It returns an empty set once the
     * outermost type has no match.
     */
    public Set<ARType> getAccessibleTypes(String name) {
        Set<ARType> typesInScope = this.getDirectSubtypes().stream()
                .filter(e -> e.getName().equals(name))
                .collect(Collectors.toSet());
        if (typesInScope.isEmpty()) {
            if (this.getParent() == null) return Collections.emptySet();
            return this.getParent().getAccessibleTypes(name);
        }
        return typesInScope;
    }

    /**
     * The root is cached only when cfg is non-empty: with an empty cfg this returns null and the
     * next call tries again. cfg must not be null.
     */
    public AnalysisNode getAnalysisRoot() {
        if (root != null) return root;
        if (cfg.size() > 0) {
            // Links the nodes into a ring, last back to first; setStubNodeConnection and
            // connectDataEdges both walk that ring.
            chainConnect(new ArrayList<>(cfg));
            setStubNodeConnection();

            // Every node, nested classes included, gets this type's entry as its enclosing
            // function entry.
            cfg.forEach(elem -> elem.setEnclosingFunctionEntry(entry));
            root = cfg.stream().findFirst().orElse(null);
        }
        if (root != null) {
            connectDataEdges(root);
        }
        return root;
    }

    /**
     * Follows each node's first successor around the ring, starting and ending at the stub; the
     * loop ends only when that walk returns to the stub, as the ring from chainConnect does.
     */
    private void setStubNodeConnection() {
        StubNode stubNode = this.getStubNode();
        AnalysisNode stubCandidate = stubNode;
        do {
            stubCandidate.setStubNode(stubNode);
            stubCandidate = stubCandidate.getSuccessors().iterator().next();
        } while (stubCandidate != stubNode);
    }

    /**
     * Walks the ring backwards from the node before root, so a node's data lists are cleared only
     * after every later node that may read from it is done. For each name in a node's inData, it
     * steps back through predecessors until some node lists that name in its outData. It then
     * joins an OutDataPort on that provider to a new InDataPort on the reader. Every inData name
     * must be output by some node reached this way, since the search has no other stop.
     */
    protected void connectDataEdges(AbstractRepresentationNode root) {
        LinkedList<AnalysisNode> toBeCheckedList = new LinkedList<>();
        toBeCheckedList.addAll(root.getPredecessors());

        while (!toBeCheckedList.isEmpty()) {
            AbstractRepresentationNode toBeChecked = getAbstractRepresentationNode(toBeCheckedList);

            List<VariableName> inData = toBeChecked.getInData();
            if (inData.size() > 0) {
                for (VariableName variableName : inData) {
                    InDataPort network = new InDataPort(toBeChecked);
                    AbstractRepresentationNode provider = null;
                    Collection<AnalysisNode> outDataCandidates = toBeChecked.getPredecessors();

                    while (provider == null) {
                        // Assumes a straight chain in which each node has exactly one predecessor.
                        assert outDataCandidates.size() == 1;
                        AbstractRepresentationNode outDataCandidate = (AbstractRepresentationNode) outDataCandidates.iterator().next();
                        for (VariableName cOutData : outDataCandidate.getOutData()) {
                            if (cOutData.equals(variableName)) {
                                provider = outDataCandidate;
                                break;
                            }
                        }
                        outDataCandidates = outDataCandidate.getPredecessors();
                    }

                    OutDataPort providerPort = new OutDataPort(provider);
                    new DataFlowConnection(providerPort, network);
                }
            }
            // Nulling the lists marks the node done; getOutData later hands back a fresh empty
            // list, but getInData returns null.
            toBeChecked.inData = null;
            toBeChecked.outData = null;
            updateWorkList(root, toBeCheckedList, toBeChecked);
        }
    }

    private AbstractRepresentationNode getAbstractRepresentationNode(LinkedList<AnalysisNode> toBeCheckedList) {
        return (AbstractRepresentationNode) toBeCheckedList.poll();
    }

    /**
     * Adds node's predecessors to the list of nodes that are to be checked for data dependencies.
     */
    private void updateWorkList(AbstractRepresentationNode root, LinkedList<AnalysisNode> toBeCheckedList, AbstractRepresentationNode doneNode) {
        if (doneNode.getPredecessors() != null && doneNode.getPredecessors().size() > 0) {
            doneNode.getPredecessors().forEach((dependentNode) -> {
                // Excluding root stops the walk after one pass round the ring, and the stub itself
                // is never checked.
                if (!root.equals(dependentNode)) {
                    toBeCheckedList.add(dependentNode);
                }
            });
        }
    }

    public Set<String> getScope() {
        return scope;
    }

    public void addNameToScope(String name) {
        if (!Strings.isNullOrEmpty(name)) {
            scope.add(name);
        }
    }

    @Override
    public String toString() {
        // Gives, for example, ARClass{name='Foo', parent=None} for a type with no parent.
        return "" + this.getClass().getSimpleName() +
                "{name='" + name + '\'' +
                ", parent=" + this.getParentName() +
                '}';
    }

    public boolean isInstanceMethod() {
        return false;
    }

    /**
     * Gives, for example, {"Type":"ARClass","Name":"Foo","Parent":"None"}.
     */
    public String toJsonString() {
        return "{\"Type\":\"" + this.getClass().getSimpleName() +
                "\",\"Name\":\"" + name + '\"' +
                ",\"Parent\":\"" + this.getParentName() +
                "\"}";
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        // Children are the cfg nodes followed by the declarations; after initCfg, nested classes
        // appear in both lists.
        return PathNormalizer.concatLists(getCfg(), getDeclarations());
    }

    /**
     * Returns the accessible types in lexical order <code>(this => top level namespace)</code>
     * <p/>
     * Order: first the direct subtypes of this type; then this type itself unless its parent is a class; then each
     * enclosing parent in turn, and for a file parent also the file's direct subtypes.
     */
    private List<ARType> getAccessibleTypesByLexicalOrder() {
        // Direct subtypes come first, so a nested type shadows this type or a parent that has the
        // same name.
        List<ARType> result = new ArrayList<>(getDirectSubtypes());
        if (!(this.parent instanceof ARClass)) {
            result.add(this);
        }
        ARType currentParent = this.parent;
        while (currentParent != null) {
            result.add(currentParent);
            if (currentParent instanceof ARFile) {
                result.addAll(currentParent.getDirectSubtypes());
            }
            currentParent = currentParent.parent;
        }
        return result;
    }

    public VariableName createNewVarWithUniqueName() {
        // The name is a random non-negative decimal number below Integer.MAX_VALUE, and it is also
        // recorded in this type's scope.
        String uniqueName = String.valueOf(rand.nextInt(Integer.MAX_VALUE));
        addNameToScope(uniqueName);
        return new VariableName(uniqueName);
    }

    /**
     * Needs callSites, which is null for classes whose name contains LazyARFile.
     */
    public Set<ARInvocation> getCallsites(ARType function) {
        return callSites.getCallsites(function);
    }

    public CallSites getCallSites() {
        return callSites;
    }

    private String getParentName() {
        return (this.parent == null) ? "None" : this.parent.getName();
    }

    public Set<ARType> getTargets() {
        return callSites.getTargets();
    }

    /**
     * Clears connection data on the ports of this type and of its cfg nodes, then recurses into
     * every declaration.
     */
    public void clearData() {
        clearAllPorts(this);
        for (AbstractRepresentationNode role : this.getCfg()
                ) {
            clearAllPorts(role);
        }

        for (ARType declaration : this.getDeclarations()
                ) {
            declaration.clearData();
        }
    }

    private void clearAllPorts(AbstractRepresentationNode node) {
        for (OutDataPort outDataPort : node.getOutDataPorts()) {
            for (DataFlowConnection connection : outDataPort.getConnections()) {
                connection.clearData();
            }
        }
        for (InDataPort inDataPort : node.getInDataPorts()) {
            // An input port may have no connection yet.
            if (inDataPort.getConnection() != null) {
                inDataPort.getConnection().clearData();
            }
        }
    }

    /**
     * Connects each node of the list to the one after it, the last one back to the first.
     */
    private void chainConnect(List<AnalysisNode> collection) {
        DataFlowVisitor visitor = new DataFlowVisitor(this);
        // With three nodes, the modulo wraps index 2 to 0, giving the pairs 0-1, 1-2 and 2-0; next
        // is the node visited and prev is the one after it.
        for (int i = 0; i < collection.size(); i++) {
            AnalysisNode next = collection.get(i);
            AnalysisNode prev = collection.get((i + 1) % collection.size());
            ((AbstractRepresentationNode) next).accept(visitor, ((AbstractRepresentationNode) prev));
        }
    }

    /**
     * Searches depth-first in declaration order: each declaration is checked itself and then
     * searched inside before its next sibling. The first match wins, and the result is null if
     * nothing matches.
     */
    public ARClass searchDeclaredClass(String requestedClass) {
        for (ARType declaration : this.getDeclarations()) {
            ARType arType;
            if ((arType = declaration) instanceof ARClass &&
                    arType.getName().equals(requestedClass)) {
                return (ARClass) arType;
            }
            ARClass arClass;
            if ((arClass = arType.searchDeclaredClass(requestedClass)) != null) {
                return arClass;
            }
        }
        return null;
    }

    /**
     * Compares against the string form of each variable id, whereas isStaticField compares
     * getName.
     */
    public boolean containsVariableDeclaration(String varName) {
        return getVariableDeclarations().stream()
                .map(it-> it.getVariableId().toString())
                .collect(Collectors.toSet())
                .contains(varName);
    }

    /**
     * True if any declaration with this name is static.
     */
    public boolean isStaticField(String varName) {
        return getVariableDeclarations().stream()
                .filter(it -> it.getVariableId().getName().equals(varName))
                .anyMatch(it -> it.isStatic());
    }

    /**
     * The call sites of a type: each invocation in it with the types it was resolved to call.
     */
    public static final class CallSites {
        /**
         * Insertion-ordered map and sets keep invocations and targets in the order they were
         * added; adding the same target twice for one invocation has no effect.
         */
        private final Map<ARInvocation, Set<ARType>> callsites = new LinkedHashMap<>();

        public void add(ARInvocation invocation, ARType target) {
            callsites.computeIfAbsent(invocation, k -> new LinkedHashSet<>()).add(target);
        }

        public Map<ARInvocation, Set<ARType>> getCallsites() {
            return callsites;
        }

        public Set<ARInvocation> getCallsites(ARType function) {
            // Reverse lookup: every invocation whose target set holds function, returned as an
            // unordered set.
            return callsites.entrySet().stream()
                    .filter(e -> e.getValue().contains(function))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toSet());
        }

        public Set<ARType> getTargets() {
            // A new set on each call: the union of all targets, without duplicates, in first-seen
            // order.
            Set<ARType> targets = new LinkedHashSet<>();
            callsites.values().forEach(targets::addAll);
            return targets;
        }
    }
}
