package via;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Builds, for each visited node, a consumer that adds the node's values to a TypeAnalysisState2;
 * the visitor itself never touches a state.
 */
public class ExpressionResolver extends TypeVisitor {
    private LanguageAnalyzer<Method2> environment;

    /**
     * Resolves identifiers to the scopes they refer to, created by the environment
     */
    private final StateResolver<Method2> symbolResolver;

    /**
     * Action to do when we have nothing to do
     */
    private final Consumer<TypeAnalysisState2> emptyAction = (d) -> {};

    /**
     * An external resolver for call sites on the right hand side of assignments
     */
    private final ReferenceResolver<Method2> handler;

    public ExpressionResolver(LanguageAnalyzer<Method2> environment, ReferenceResolver<Method2> handler) {
        this.environment = environment;

        this.handler = handler;

        // The symbol resolver is created once per resolver instance, so every identifier it
        // resolves goes through the same environment.
        this.symbolResolver = environment.getSolver();
    }

    /**
     * Resolves a single identifier to a set of target scopes
     * @param identifier the identifier node to resolve
     * @param state the current analysis state
     * @return a set of result scopes where the symbol refers to
     */
    protected final Set<Method2> resolveIdentifier(TextNode identifier, TypeAnalysisState2 state) {
        return resolveIdentifiers(Collections.singleton(identifier), state);
    }

    /**
     * Resolves a group of identifiers to a set of resulting target scopes
     * @param identifiers a set of identifiers
     * @param state the current analysis state
     * @return a set of scopes that the symbols of the identifiers refer to
     */
    private Set<Method2> resolveIdentifiers(Set<TextNode> identifiers, TypeAnalysisState2 state) {

        // Results are merged into one set, so a scope reached through several identifiers appears
        // only once; an empty identifier set yields an empty set.
        return identifiers.stream()
                .map(x -> symbolResolver.resolveCallTarget(x, state).stream()
                        .map(s -> {
                            // A ProcedureScope among the targets throws a NullPointerException
                            // from throw (null), so callers only ever get non-procedure scopes.
                            if (s instanceof ProcedureScope) {
                                throw (null);
                            }
                            return s;
                        })
                        .collect(Collectors.toSet()))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    protected void bindValue(TypeAnalysisState2 state, Set<Method2> values, String name, Method2 scope) {
        state.addValues(scope, name, values);
    }

    /**
     * Evaluates the right hand side of an assignment into a set of values
     * @param node an assignment node
     * @param state the current analysis state
     * @return a set of values
     */
    protected Set<Method2> evaluateAssignment(BinaryNode node, TypeAnalysisState2 state) {
        Set<Method2> values;

        // Object literals and method nodes are values themselves, so they are bound directly
        // without any lookup.
        if ((node.right instanceof EmptyObjectNode) ||
                (node.right instanceof MethodNode)) {

            values = Collections.singleton((Method2) node.right);


        } else if(node.right instanceof CallSite){

            values = handler.resolve(node, state);

        } else if(node.right instanceof MemberExpression2){

            values = resolveMemberExpression((MemberExpression2)node.right, state);

            // When nothing was resolved for module.exports, a fresh ModuleHolder stands in for it
            // and is also bound to the directory's first variable; a directory with no variables
            // throws here.
            if(values.isEmpty() && isModuleExports((MemberExpression2)node.right)){
                ModuleHolder mh = new ModuleHolder();
                values = Collections.singleton(mh);
                DirectoryNode dir = node.getDirectory();
                state.addValues(dir, ((VariableName2)dir.getVariables().get(0)).getName(), values);
            }

        } else if(node.right instanceof Method2) {
            // Returns a mutable set, unlike the other branches, which may return the immutable
            // singleton set.
            return Sets.newHashSet((Method2)node.right);
        } else {
            // do this if we have some other expression in RHS
            // the expression may or may not evaluate to known scopes

            // 1. Collect all identifiers (variable/function references) from the rhs expression
            Set<TextNode> identifiers = collectIdentifiers(node.right);

            // 2. Try to resolve these identifiers to scopes
            values = resolveIdentifiers(identifiers, state);
        }

        return values;
    }

    private static boolean isModuleExports(MemberExpression2 mex){
        // Matches only the literal form module.exports with a plain identifier as the target.
        return (mex.target instanceof TextNode) &&
                ((TextNode) mex.target).getText().equals("module") && mex.name.equals("exports");
    }

    /**
     * Resolves a member expression to the scopes its member may refer to
     * @param mex the member expression
     * @param state the current analysis state
     * @return a set of scopes
     */
    private Set<Method2> resolveMemberExpression(MemberExpression2 mex, TypeAnalysisState2 state){
        // Variant 1: TextNode . TextNode
        Set<Method2> resolvedScopes = null;
        // The target decides where lookup starts: an identifier is resolved by name, a symbol is
        // looked up as a file, and a value node is used as is.
        if(mex.target instanceof TextNode) {
            // we have a fully qualified member name
            TextNode rootIdentifer = (TextNode) mex.target;
            resolvedScopes = resolveIdentifier(rootIdentifer, state);
        } else if(mex.target instanceof SymbolNode){
            // Variant 2: the target is looked up as a file of the environment
            SymbolNode reqCallTgt = (SymbolNode) mex.target;
            Method2 module = environment.findFile(reqCallTgt.getValue());
            // If findFile returns null, the set holds null and the loop below fails when it calls
            // findAllByName on it.
            resolvedScopes = Collections.singleton(module);
        } else if(mex.target instanceof ValueNode){

            resolvedScopes = Collections.singleton((ValueNode)mex.target);
        } else {
            throw new UnsupportedOperationException("unsupported object type in member expression: " + mex.target.getClass());
        }

        Set<Method2> result = new HashSet<>();

        for (Method2 scope : resolvedScopes ) {
            // values bound to the member name in the scope and, for classes, in its ancestors
            Set<Method2> valueScopes = new HashSet<>();
            String memberName = mex.name;

            // For classes the ancestors are searched too, so a member bound on a parent class is
            // found through a subclass.
            HashSet<Method2> consideredScopes = Sets.newHashSet(scope);

            if(scope instanceof ClassDeclaration)
                consideredScopes.addAll(((ClassDeclaration) scope).getAncestors());

            valueScopes.addAll(consideredScopes.stream()
                    .flatMap(s -> state.getValues(s, memberName).stream())
                    .collect(Collectors.toSet()));


            // now, find members in the scope with matching names
            Set<Method2> candidates =  new HashSet<>();
            candidates.addAll(valueScopes);
            // Both the values bound in the state and the members declared by name in the scope are
            // candidates, so either source alone is enough to match.
            candidates.addAll(scope.findAllByName(mex.name));
            result.addAll(candidates);
        }
        return result;
    }

    /**
     * Given an expression, return all of the identifiers (variables) in that expression
     * @param expression an expression in ast form
     * @return a set that contains all identifiers in the original expression
     */
    private static Set<TextNode> collectIdentifiers(Expression expression) {
        Set<TextNode> identifiers = new HashSet<>();

        // Worklist walk with no visited set; it relies on the expression tree having no cycles.
        // Identifiers are leaves, and their children are never visited.
        Set<Expression> toProcess = Sets.newHashSet(expression);
        while (!toProcess.isEmpty()) {
            Expression next = toProcess.iterator().next();
            toProcess.remove(next);

            if (next instanceof TextNode)
                identifiers.add((TextNode) next);
            else
                toProcess.addAll(next.children());
        }
        return identifiers;
    }

    @Override
    public final Object visit(SingleChildNode n, Object o){
        // If the node's scope is its directory and none of the scope's variables has a value yet,
        // the first variable is bound to the scope itself.
        return (Consumer<TypeAnalysisState2>) (d) -> {
            Method2 scope = n.getScope();
            // Only applies when the node sits directly in its directory scope.
            if(n.getDirectory() != scope) return;

            if(scope.getVariables().stream()
                    .map(VariableName2::getName)
                    .map(name -> d.getValues(scope, name))
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet()).isEmpty()){

                // Binds the scope only when none of its variables has a value yet, so earlier
                // exports are never overwritten; this throws if the scope has no variables.
                d.addValues(scope, scope.getVariables().get(0).getName(), Collections.singleton(scope));
            }
        };
    }

    @Override
    public final Object visit(Expression node, Object o){
        return emptyAction;
    }

    @Override
    public final Object visit(UnpackArgument2 node, Object o){
        return (Consumer<TypeAnalysisState2>) (d) -> {};
    }

    @Override
    public final Object visit(WrapperNode u, Object o){
        return (Consumer<TypeAnalysisState2>) (d) -> {
            // Exactly one consumer is required, so the empty-set check below can only be reached
            // if the size check passes with an empty stream.
            if (u.getConsumers().size() != 1) {
                throw new IllegalStateException(
                        "ImportAllReceiver should only be connected to ImportAll");
            }

            QualifiedSymbolNode t = (QualifiedSymbolNode) u.getConsumers().stream().findFirst()
                    .orElse(null);

            if (t == null) {
                throw new IllegalStateException(
                        "ImportAllReceiver not connected to ImportAll");
            }
            // scopes of the imported files
            Set<Method2> files = t.getScope().context.importsByNode.get(t);

            DirectoryNode localScope = (DirectoryNode) u.getScope();

            // Copies every entry of each imported file, and each of its sub-scopes by name, into
            // the local directory scope.
            files.forEach((m) -> {
                d.getEntries(m)
                        .forEach(v -> d.addValues(localScope, v.name, v.getValues()));

                m.getSubScopes().forEach(sub -> {
                    d.addValues(localScope, sub.getName(), Collections.singleton(sub));
                });
            });
        };
    }

    @Override
    public final Object visit(EmptyNode node, Object o){
        return (Consumer<TypeAnalysisState2>) (d) -> {
            // bind every variable of the directory scope to the directory itself
            DirectoryNode n = (DirectoryNode) node.getScope();
            n.getVariables().forEach(v -> {
                d.addValues(n, v.getName(), Collections.singleton(n));
            });
        };
    }

    @Override
    public final Object visit(ReturnStatement node, Object o){
        return (Consumer<TypeAnalysisState2>) (d) -> {
            // Find all identifiers in this expression
            Method2 scope = node.getScope();

            Set<TextNode> identifiers = collectIdentifiers(node);

            Set<Method2> value = resolveIdentifiers(identifiers, d);

            // The resolved value is bound to every variable of the scope, not just one.
            for (VariableName2 v : scope.getVariables()) {
                d.addValues(node.getScope(), v.getName(), value);
            }
        };
    }

    @Override
    public final Object visit(MethodInvocation2 node, Object o){
        return (Consumer<TypeAnalysisState2>) (d) -> {};
    }

    @Override
    public final Object visit(BinaryExtNode l, Object o){
        return (Consumer<TypeAnalysisState2>) d -> {
            Method2 scope = l.getScope();

            if (!(l.left instanceof TextNode))
                throw new RuntimeException("Default assignments with LHS that are not Identifier are not supported");

            TextNode left = (TextNode) l.left;
            Set<Method2> existingValues = d.getValues(scope, left.getText());

            // only declare and assign if variable does not exist
            if(!existingValues.isEmpty()){
                return; // already exists in this scope
            }

            // same behavior as a regular assignment, applied to the current state
            ((Consumer<TypeAnalysisState2>) visit((BinaryNode) l, o)).accept(d);

        };
    }

    @Override
    public final Object visit(BinaryNode g, Object o){
        return (Consumer<TypeAnalysisState2>) d -> {
            Set<Method2> values = evaluateAssignment(g, d);

            if(values != null){
                if (!(g.left instanceof TextNode))
                    throw new RuntimeException("Assignment lhs is of unsupported type [" + g.left.getClass() + "]");

                TextNode n = (TextNode) g.left;

                String name = n.getText();
                Method2 scope = n.getScope();
                // bind in the scope that declares the name, else declare it in the local scope
                Method2 target = DependencyHashes.findDeclaringScope(scope, name);
                if (target == null) {
                    target = scope;
                    scope.declare(name);
                }

                bindValue(d, values, name, target);

                if (g.left instanceof TempAssignment){
                    TempAssignment mem = (TempAssignment) g.left;

                    if(mem.temp == null) return;

                    // For module.exports, the same values are also bound to every variable of the
                    // directory.
                    if(isModuleExports((MemberExpression2) mem.temp)){

                        DirectoryNode sc = ((MemberExpression2) mem.temp).getDirectory();
                        for (VariableName2 variable : sc.getVariables()) {
                            bindValue(d, values, variable.getName(), sc);
                        }

                    } else {

                        assert mem.temp.target instanceof TextNode;

                        TextNode object = (TextNode) mem.temp.target;

                        Set<Method2> objectValues = resolveIdentifier(object, d);

                        final String field = mem.temp.name;

                        // Each object the receiver resolves to gets the field bound and declared;
                        // an unresolved receiver binds nothing.
                        for (Method2 objectValue : objectValues) {
                            bindValue(d, values, field, objectValue);
                            objectValue.declare(field);
                        }
                    }
                }
            }
        };
    }

    @Override
    public final Object visit(ClassDeclaration n, Object o){
        return (Consumer<TypeAnalysisState2>) (d) -> {
        };
    }
}
