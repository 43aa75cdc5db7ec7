package via;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * A scope of the analysed program: a file, a class, a function or a value. It holds its statements
 * (expressions, nested scopes among them), the names it declares, and the variables that carry its
 * result (a function's return value, a file's exports). Once analysed, its statements form a
 * control flow from {@link #beginNode()} to its exit node, through which the solver runs.
 */
public abstract class Method2 extends Expression {

    /**
     * This counter is shared by all scopes, so fresh names are distinct across the run. The first
     * call gives "$tmp1".
     */
    private static final AtomicInteger freshNames = new AtomicInteger();
    /**
     * isIgnored treats these names as never standing for a program type.
     */
    private static final Set<String> RESERVED_NAMES = new HashSet<>(Arrays.asList(
            "this", "self", "super", "cls", "arguments", "__init__"));

    protected String name;
    protected String parentName;
    /** the statements of this scope, in order; nested scopes are statements too */
    public List<Expression> expressions = new ArrayList<>();
    /** the variables that carry the result of this scope */
    private List<VariableName2> variables = new ArrayList<>();
    /** the names this scope declares */
    private Set<String> names = new LinkedHashSet<>();
    /** names this scope refers to and does not declare itself */
    private Set<String> references = new LinkedHashSet<>();
    /**
     * Transient, like the analysis state below, so Java serialization leaves it out.
     */
    private transient Set<String> importNames = new LinkedHashSet<>();
    private int modifiers;
    private transient List<Method2> parents = new ArrayList<>();
    private transient Collection<Expression> members = new ArrayList<>();
    /** the types this scope and its children use and do not define */
    public transient Set<VariableName2> dependencies = new HashSet<>();
    public transient Context2 context = new Context2();
    public transient CallSites callGraph = new CallSites();
    public transient boolean analyzed;
    /** nodes the control flow of the scope starts from (parsers that build the flow themselves) */
    public transient List<Expression> entryPoints = new ArrayList<>();
    /** the exit node of the scope */
    public transient Expression ownNode = new ExitNode(this);
    /**
     * Made on first use by beginNode. analyze depends on getting the same begin node on every
     * call.
     */
    private transient StubNode2 begin;
    private transient ARTypeEntry2 entry;

    protected Method2() {
    }

    // ---- names

    public static String freshName() {
        // The atomic counter keeps names distinct even when callers run on several threads.
        return "$tmp" + freshNames.incrementAndGet();
    }

    public static boolean isReservedName(String name) {
        return RESERVED_NAMES.contains(name);
    }

    /** names that never stand for a type of the program */
    public static boolean isIgnored(String name) {
        return name == null || name.isEmpty() || isReservedName(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimpleName() {
        return name == null ? "" : name;
    }

    public String getQualifiedName() {
        LinkedList<String> parts = new LinkedList<>();
        // Walks outward through getScope and puts the outermost name first. An unnamed scope adds
        // an empty part, e.g. "a..c".
        for (Method2 s = this; s != null; s = s.getScope()) {
            parts.addFirst(s.getSimpleName());
        }
        return String.join(".", parts);
    }

    public String getLabel() {
        return getQualifiedName();
    }

    public String getDisplay() {
        return getSimpleName();
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public String getPackageName() {
        Method2 p = getParent();
        // Empty for a scope with no enclosing scope.
        return p == null ? "" : p.getQualifiedName();
    }

    public int getModifiers() {
        return modifiers;
    }

    public boolean isContainer() {
        return false;
    }

    /** only scopes holding code can be called */
    public boolean isCallable() {
        // Follows isContainer, so a subclass that holds code makes itself callable by overriding
        // isContainer.
        return isContainer();
    }

    public void declare(String name) {
        // Same as addName: both add to the one name set, and a duplicate is ignored.
        names.add(name);
    }

    public void addName(String name) {
        names.add(name);
    }

    public void removeName(String name) {
        names.remove(name);
    }

    public boolean declaresName(String name) {
        // Names of result variables count as declared even when they were never passed to declare.
        return names.contains(name) || variables.stream().anyMatch(v -> Objects.equals(v.getName(), name));
    }

    public Set<String> getDeclaredNames() {
        // Returns the live set, and getNames and getSymbolNames return the same one. localNames
        // returns a copy.
        return names;
    }

    public Set<String> getNames() {
        return names;
    }

    public Set<String> getSymbolNames() {
        return names;
    }

    public Set<String> localNames() {
        return new LinkedHashSet<>(names);
    }

    public Collection<String> collectStrings() {
        return new ArrayList<>(names);
    }

    public void addReference(String name) {
        references.add(name);
    }

    public void removeReference(String name) {
        references.remove(name);
    }

    public Set<String> getReferences() {
        return references;
    }

    public List<VariableName2> getVariables() {
        return variables;
    }

    public void addVariable(String name) {
        variables.add(new VariableName2(name));
    }

    public Collection<VariableName2> returnVariables() {
        return variables;
    }

    public Set<String> exportedNames() {
        // A set, so result variables that share a name appear once.
        return variables.stream().map(VariableName2::getName).collect(Collectors.toSet());
    }

    public Set<String> includedNames() {
        return importNames;
    }

    public Set<String> getImports() {
        // The same live set that includedNames returns.
        return importNames;
    }

    public void addImport(String anImport) {
        importNames.add(anImport);
    }

    /** the types this scope depends on, set by the dependency pass */
    public Set<VariableName2> getTypes() {
        // Empty until the dependency pass fills it. This is the live set, not a copy.
        return dependencies;
    }

    // ---- structure

    @Override
    public Collection<Expression> getChildren() {
        return expressions;
    }

    public Collection<Expression> getChildNodes() {
        return expressions;
    }

    public Collection<Method2> getChildScopes() {
        // Direct children only, in statement order, in a new list on each call.
        return expressions.stream().filter(e -> e instanceof Method2).map(e -> (Method2) e)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    public Collection<Method2> getSubScopes() {
        return getChildScopes();
    }

    public Collection<Method2> getNodes() {
        return getDescendants();
    }

    /** every scope below this one */
    public Set<Method2> getDescendants() {
        // Depth first, with each child just before its own descendants. The linked set keeps that
        // order and drops repeats.
        Set<Method2> result = new LinkedHashSet<>();
        for (Method2 child : getChildScopes()) {
            result.add(child);
            result.addAll(child.getDescendants());
        }
        return result;
    }

    public Collection<Method2> getAllScopes() {
        return new ArrayList<>(getDescendants());
    }

    public Set<Method2> getSubtypes() {
        // Collected into an unordered set, unlike the ordered result of getDescendants.
        return getDescendants().stream().filter(d -> d instanceof ClassDeclaration).collect(Collectors.toSet());
    }

    public Set<Method2> getAllMethods() {
        return getDescendants().stream().filter(d -> d instanceof MethodNode).collect(Collectors.toSet());
    }

    public Collection<Method2> getImplicitScopes() {
        return Collections.emptyList();
    }

    public Collection<Expression> getSuperTypes() {
        return Collections.emptyList();
    }

    /** the direct child scopes of that name */
    public Set<Method2> findLocal(String name) {
        // Several children can share a name, hence a set. findByName picks any one of them.
        return getChildScopes().stream().filter(s -> Objects.equals(s.getName(), name)).collect(Collectors.toSet());
    }

    public Set<Method2> findAllByName(String name) {
        return findLocal(name);
    }

    public Method2 findByName(String name) {
        return findAllByName(name).stream().findFirst().orElse(null);
    }

    public Method2 findChild(String name) {
        return findByName(name);
    }

    public Set<Method2> findMatching(String name) {
        // Searches all descendants, not only direct children.
        return getDescendants().stream().filter(s -> Objects.equals(s.getName(), name)).collect(Collectors.toSet());
    }

    public ClassDeclaration findClass(String name) {
        return (ClassDeclaration) getDescendants().stream()
                .filter(s -> s instanceof ClassDeclaration && Objects.equals(s.getName(), name))
                .findFirst().orElse(null);
    }

    @Override
    public Method2 getParent() {
        return getScope();
    }

    public Method2 getParentNode() {
        return getScope();
    }

    public Method2 getEnclosing() {
        return getScope();
    }

    public void setParent(Method2 parent) {
        setScope(parent);
        // parentName copies the parent's name at this moment, so a later rename of the parent is
        // not reflected.
        this.parentName = parent == null ? null : parent.getName();
    }

    public List<Method2> getParents() {
        return parents;
    }

    public void addParent(Method2 someClass) {
        parents.add(someClass);
    }

    /** the other scopes declared next to this one */
    public Collection<Method2> siblings() {
        Method2 p = getParent();
        if (p == null) return Collections.emptyList();
        // Compared by identity, so only this scope itself is left out.
        return p.getChildScopes().stream().filter(s -> s != this).collect(Collectors.toList());
    }

    /** the class this scope is declared in, or null */
    public ClassDeclaration getOwnerClass() {
        // Starts at the parent, so a class is not its own owner. getClassDecl covers that case.
        for (Method2 s = getParent(); s != null; s = s.getParent()) {
            if (s instanceof ClassDeclaration) return (ClassDeclaration) s;
        }
        return null;
    }

    public ClassDeclaration getClassDecl() {
        return this instanceof ClassDeclaration ? (ClassDeclaration) this : getOwnerClass();
    }

    public Method2 getOwner() {
        return getParent();
    }

    public DirectoryNode getFile() {
        return getDirectory();
    }

    public String getFilePath() {
        return getPath();
    }

    public String getSourcePath() {
        return getPath();
    }

    public Collection<Expression> getMembers() {
        return members;
    }

    public void setMembers(Collection<Expression> members) {
        // Copies the given collection. addMembers then adds to that copy.
        this.members = new ArrayList<>(members);
    }

    public void addMembers(Collection<Expression> members) {
        this.members.addAll(members);
    }

    // ---- control flow

    public final StubNode2 beginNode() {
        // Created once. Every later call returns the same node.
        if (begin == null) begin = new StubNode2(this);
        return begin;
    }

    public Expression getRoot() {
        return beginNode();
    }

    public Expression getRootNode() {
        return beginNode();
    }

    public ARTypeEntry2 typeEntry() {
        // Each scope gets its own type graph, made on first use.
        if (entry == null) entry = new ARTypeEntry2(this, new ARTypeGraph());
        return entry;
    }

    public ARTypeEntry2 getEntry() {
        return typeEntry();
    }

    public ARTypeEntry2 getTypeEntry() {
        return typeEntry();
    }

    public CallSites getCallSites() {
        return callGraph;
    }

    public void addCallSite(CallSite target, Method2 via) {
        // Calls are keyed by target, and each via scope is recorded once per target.
        callGraph.callSitesByMethod.computeIfAbsent(target, k -> new HashSet<>()).add(via);
    }

    /** the call sites among the statements of this scope */
    public Collection<Expression> getCalls() {
        return expressions.stream().filter(e -> e instanceof CallSite).collect(Collectors.toList());
    }

    /**
     * Links the statements into the control flow of this scope, begin node to exit node, and
     * flattens each statement so that the calls nested in it run before it. A scope whose flow its
     * parser already built is left as it is.
     */
    public void analyze() {
        analyzed = true;
        StubNode2 head = beginNode();
        // Successors on the begin node mean the flow was built already, by the parser or an
        // earlier call, so nothing is relinked. analyzed is set before this return, so such scopes
        // count as analysed too.
        if (!head.getSuccessors().isEmpty()) return;
        Expression previous = head;
        // Both loops run over this copy, so a change to expressions during flattening does not
        // affect them.
        List<Expression> statements = new ArrayList<>(expressions);
        for (Expression statement : statements) {
            previous.setNext(statement);
            previous = statement;
        }
        // An empty scope links its begin node straight to the exit node.
        previous.setNext(ownNode);
        CfgFlattener flattener = new CfgFlattener();
        // Flattening runs only after every statement is linked, since it puts the nested calls
        // before each statement in the existing flow.
        for (Expression statement : statements) {
            flattener.flatten(statement);
        }
        // the nodes flattening put into the flow run in this scope too
        ContextPropagator propagator = new ContextPropagator();
        Set<Expression> seen = new HashSet<>();
        LinkedList<Expression> work = new LinkedList<>(head.getSuccessors());
        while (!work.isEmpty()) {
            Expression node = work.poll();
            // The walk stops at the exit node, and the seen set stops it from going round a loop
            // again.
            if (node == ownNode || !seen.add(node)) continue;
            // Only nodes with no scope yet get this one. Nodes that already have a scope keep it.
            if (node.getScope() == null) node.accept(propagator, this);
            work.addAll(node.getSuccessors());
        }
    }

    /** whether a runs before b in the flow of this scope */
    public boolean precedes(Expression a, Expression b) {
        Set<Expression> seen = new HashSet<>();
        // Starts from a's successors, so a precedes itself only when a loop leads back to it.
        LinkedList<Expression> work = new LinkedList<>(a.getSuccessors());
        while (!work.isEmpty()) {
            Expression e = work.poll();
            if (e == b) return true;
            // Only nodes of this scope are walked on, but b itself may be in any scope.
            if (e.getScope() == this && seen.add(e)) work.addAll(e.getSuccessors());
        }
        return false;
    }

    // ---- text

    public String describe(boolean verbose) {
        // Verbose gives the class name, qualified name and path, e.g. "MethodNode a.f (path)".
        // Otherwise it gives the qualified name alone.
        return verbose ? getTypeName() + " " + getQualifiedName() + " (" + getPath() + ")" : getQualifiedName();
    }

    public String toDebugString(boolean verbose) {
        StringBuilder sb = new StringBuilder(describe(verbose));
        for (Expression e : expressions) {
            // Nested scopes are shown by name only, not expanded.
            sb.append(System.lineSeparator()).append("  ").append(e instanceof Method2 ? ((Method2) e).describe(false) : e.render());
        }
        return sb.toString();
    }

    @Override
    public String getText() {
        // The plain name, which may be null. getSimpleName returns an empty string instead.
        return name;
    }

    @Override
    public String toString() {
        return getTypeName() + "{name=" + name + "}";
    }
}
