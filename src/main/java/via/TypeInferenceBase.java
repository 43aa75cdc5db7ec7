/*
 * Infers which scopes a method or class scope depends on, and which values it sees. First the
 * names used or declared in the scope are found, then the scope that defines each of them, found
 * by walking up the parents. Those bindings are resolved to values, and the values are grown into
 * a closure. That growth expands stored types, parent classes and TypeObject owners. New bindings
 * from the closure are then added until nothing changes, and the state copy is filtered by the
 * final bindings and closure. The class caches its solver and the WSCollection declaration, and
 * keeps one WSCollection class per call site.
 */
package via;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base inference over Method2 values; closures are grown to a fixed point before results are
 * filtered.
 */
public abstract class TypeInferenceBase extends LanguageAnalyzer<Method2>
{
  /**
   * Evaluates super-constructor expressions in resolveSuper. The first constructor uses a plain
   * ExpressionEvaluator.
   */
  private final ExpressionEvaluator factory;

  /**
   * One WSCollection class per invocation, so repeated analysis of the same call reuses the same
   * object.
   */
  private final Map<CallSite, ClassDeclaration> collectionsByScope;
  private SymbolResolver solver;
  private ClassDeclaration wsCollection;


  public TypeInferenceBase(final AnalysisContext3 context,
                           final LanguageParser parser)
  {
    super(context, parser);
    factory = new ExpressionEvaluator();
    collectionsByScope = new HashMap<>();
  }

  public TypeInferenceBase(final AnalysisContext3 context,
                           final LanguageParser parser,
                           final ExpressionEvaluator factory)
  {
    super(context, parser);
    this.factory = factory;
    collectionsByScope = new HashMap<>();
  }

  @Override
  public StateResolver<Method2> getSolver()
  {
    // The solver is built once from the module set as it is on the first call, then reused.
    if (solver == null)
    {
      solver = new SymbolResolver(collectModuleSet());
    }
    return solver;
  }

  @Override
  public ScopedValueStore<Method2> newState()
  {
    // States from newState start strict. Those from newEmptyState do not.
    return new TypeAnalysisState2((byte) 0);
  }


  @Override
  public final ScopedValueStore<Method2> newEmptyState()
  {
    return new TypeAnalysisState2();
  }

  @Override
  public final ScopedValueStore<Method2> inferScope(final Method2 scope,
                                                  final ScopedValueStore<Method2> state)
  {
    // The bindings are pairs of (defining scope, name). Names with no defining scope anywhere up
    // the parent chain are left out.
    Set<Pair3<Method2, String>> mappings = bindingsOf(scope, state);

    Set<Method2> closure = resolveBindings(state, mappings);
    // Subclasses add scopes here that no binding reaches.
    closure.addAll(extraDependencies(scope));
    closure = closure(state, closure);

    // Both the mappings and the closure sets are grown in place by this call.
    propagateBindings(state, mappings, closure);

    return filterResults(state, mappings, closure);
  }

  private static ScopedValueStore<Method2> filterResults(
      final ScopedValueStore<Method2> state,
      final Set<Pair3<Method2, String>> mappings, final Set<Method2> closure)
  {
    ScopedValueStore<Method2> results;
    // The result is a copy of the state. The removeIf below acts on that copy, so the caller's
    // state is left unchanged.
    results = (ScopedValueStore<Method2>) state.copy();
    // The predicate is true when the owner is in the closure, or when the (owner, name) pair is
    // one of the bindings.
    results.removeIf((valueOwner, key) -> {

      boolean x = false;
      if (closure.contains(valueOwner) ||
          mappings.contains(new Pair3<>(valueOwner, key)))
      {
        x = true;
      }
      return x;
    });
    return results;
  }

  private void propagateBindings(final ScopedValueStore<Method2> state,
                                 final Set<Pair3<Method2, String>> mappings,
                                 final Set<Method2> closure)
  {
    Set<Pair3<Method2, String>> newMappings;
    boolean changed = true;
    while (changed)
    {
      // The bindings are recomputed from the whole closure each round, not only from scopes added
      // since the last round.
      newMappings = bindingsFor(state, closure);
      // The loop ends on the first round that adds no new binding pair.
      changed = mappings.addAll(newMappings);
      if (changed)
      {
        // Only the values of the new bindings are expanded, and that result is added to the
        // closure.
        closure.addAll(closure(state, resolveBindings(state, newMappings)));
      }
    }
  }

  @Override
  public final ScopedValueStore<Method2> inferDependencies(
      final Method2 scope,
      final ScopedValueStore<Method2> stateScopedValueStore)
  {
    // Unlike inferScope, this uses the names that have entries under the scope itself, not names
    // found by walking up to parent scopes.
    Set<Pair3<Method2, String>> bindings =
        stateScopedValueStore.getEntries(scope).stream()
            .map(named -> new Pair3<>(scope, named.name))
            .filter(pair -> {
              boolean x = false;
              String name = pair.second;

              // On a ClassDeclaration every non-reserved name counts, not only declared ones.
              if (scope.declaresName(name) ||
                  scope instanceof ClassDeclaration
                      && !Method2.isReservedName(name))
              {
                x = true;
              }

              return x;
            })
            .collect(Collectors.toSet());

    Set<Method2> closure = resolveBindings(stateScopedValueStore, bindings);
    // Each name returned by collectStrings is resolved directly under the scope, without searching
    // its parents.
    closure.addAll(resolveBindings(stateScopedValueStore,
                                   scope.collectStrings().stream()
                                       .map(s -> new Pair3<>(scope, s))
                                       .collect(Collectors.toSet())));

    closure.addAll(extraDependencies(scope));
    // Implicit scopes are added before the closure is taken, so their own values get expanded too.
    closure.addAll(scope.getImplicitScopes());
    closure = closure(stateScopedValueStore, closure);

    propagateBindings(stateScopedValueStore, bindings, closure);

    return filterResults(stateScopedValueStore, bindings,
                         closure);

  }

  /**
   * The default adds nothing.
   */
  protected List<Method2> extraDependencies(
      final Method2 scope)
  {
    return Collections.emptyList();
  }


  private Set<Pair3<Method2, String>> bindingsFor(
      final ScopedValueStore<Method2> valueStore,
      final Set<Method2> closure)
  {
    return closure.stream().map(scope -> bindingsOf(scope, valueStore))
        .flatMap(Collection::stream).collect(Collectors.toSet());
  }

  /**
   * Unions resolveValues over each (scope, name) pair.
   */
  private static Set<Method2> resolveBindings(
      final ScopedValueStore<Method2> mappings,
      final Set<Pair3<Method2, String>> variables)
  {
    return variables.stream().map(r -> mappings.resolveValues(r.first,
                                                              r.second))
        .flatMap(Collection::stream).collect(Collectors.toSet());
  }

  private Set<Pair3<Method2, String>> bindingsOf(
      final Method2 scope,
      final ScopedValueStore<Method2> state)
  {
    Set<String> allNames = scope.getVariables().stream()
        .map(VariableName2::getName).collect(Collectors.toSet());
    // For a MethodNode this adds the argument names, so parameters count even if they are not
    // listed among its variables.
    allNames.addAll(declaredNames(scope));
    return allNames.stream().map(
        name -> new Pair3<>(findScope(state, scope, name), name))
        .filter(r -> r.first != null).collect(Collectors.toSet());
  }

  private static Collection<String> declaredNames(final Method2 scope)
  {
    return
        scope instanceof MethodNode ? new ArrayList<>(
            ((MethodNode) scope).getAllArguments()) :
            new HashSet<>();
  }

  /**
   * Walks up from scope until some level holds values for the variable, and returns that level. If
   * no level up to the root holds any, the result is null.
   */
  private static Method2 findScope(
      final ScopedValueStore<Method2> mappings,
      final Method2 scope,
      final String variable)
  {
    Method2 currentScope = scope;
    Set<Method2> values = mappings.getValues(currentScope, variable);

    while (values.isEmpty() && currentScope != null)
    {
      currentScope = currentScope.getParent();
      values = mappings.getValues(currentScope, variable);
    }
    return currentScope;
  }

  /**
   * Grows the working set to a fixed point. Each round expands only the previous round's output,
   * then adds parent classes and TypeObject owners. For example, with {A} where A stores B, round
   * one yields B and its additions, and round two expands B. The loop stops when a round adds
   * nothing to the closure. The store must be a TypeAnalysisState2, or the cast throws
   * ClassCastException.
   */
  private static Set<Method2> closure(
      final ScopedValueStore<Method2> valueStore,
      final Set<Method2> workingSet)
  {
    Set<Method2> closure;
    boolean dirty = true;
    closure = new HashSet<>(workingSet);

    Set<Method2> newResults;
    newResults = new HashSet<>(workingSet);
    while (dirty)
    {

      // newResults is replaced rather than accumulated, so each round expands only what the last
      // round produced.
      newResults = ((TypeAnalysisState2) valueStore).expandTypes(newResults);
      newResults.addAll(collectWsCollections(newResults));
      newResults.addAll(TypeObject.ownersOf(newResults));

      dirty = closure.addAll(newResults);
    }
    return closure;
  }

  /**
   * For each ClassDeclaration in the set, gathers its parent classes. Other values contribute
   * nothing.
   */
  private static Set<ClassDeclaration> collectWsCollections(
      final Set<Method2> tunings)
  {
    return
        tunings.stream()
            .filter(d -> d instanceof ClassDeclaration)
            .map(
                d -> ((ClassDeclaration) d).getParentClasses())
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
  }

  @Override
  public final Transformer2<ScopedValueStore<Method2>> resolveSuper(
      final Expression baseConstructor,
      final ReferenceResolver<Method2> resolver)
  {
    // The options come from the superclass, and the label "super" is passed through to the
    // evaluator.
    return factory
        .evaluate(baseConstructor, options, "super", this, resolver);
  }

  @Override
  public final void recordWsAccess(ScopedValueStore<Method2> valueStore,
                                   CallSite invocation, Method2 scope)
  {

    // Only entry-point methods are handled. The first argument is rebound to the enclosing parent,
    // or to a per-call-site WSCollection class when the method's owner class is named
    // WSCollection.
    if (scope instanceof MethodNode && ((MethodNode) scope).isEntryPoint())
    {
      Method2 target = scope.getParent();
      if ("WSCollection".equals(scope.getOwnerClass().getName()))
      {
        target = collectionsByScope.computeIfAbsent(invocation,
                                                    this::createWsCollection);

      }

      MethodNode m = (MethodNode) scope;
      Collection<VariableName2> n = m.getArgumentNames();
      // The method must have at least one argument name, or next throws NoSuchElementException.
      String arg = n.iterator().next().getName();
      // The old binding is removed before the add, so the argument holds exactly the one target.
      valueStore.removeKey(m, arg);
      valueStore.addValues(m, arg, Collections.singleton(target));
    }

  }

  /**
   * Finds the first class named WSCollection in the module set once, then reparses its file for
   * every new call site. Each call site gets its own class object, tagged with that call site. If
   * no module declares it, get throws NoSuchElementException.
   */
  private ClassDeclaration createWsCollection(CallSite invocation)
  {
    TypeInferenceBase g = this;
    if (wsCollection == null)
    {
      g.wsCollection = g.collectModuleSet().stream()
          .map(d -> d.findAllByName("WSCollection")).filter(Objects::nonNull)
          .flatMap(Collection::stream).map(d -> (ClassDeclaration) d).findFirst().get();
    }
    String t = g.wsCollection.getPath();

    ClassDeclaration c =
        (ClassDeclaration) resolverCache.parseFile(Paths.get(t), true)
            .findByName("WSCollection");
    c.originatingCallSite = invocation;
    return c;
  }


  @Override
  public Set<Method2> callValues(MethodInvocation2 i,
                                            Method2 definition,
                                            ScopedValueStore<Method2> store)
  {
    // Entry points yield their parent. Methods in a class are traced back to how their receiver
    // was assigned. Any other definition yields an empty set.
    if (definition instanceof MethodNode &&
        ((MethodNode) definition).isEntryPoint())
    {
      return Collections.singleton(definition.getParent());
    }
    else if (definition instanceof MethodNode &&
        ((MethodNode) definition).isInClass())
    {
      // The receiver is assumed to be an TextNode; another node type throws ClassCastException.
      TextNode target = (TextNode) i.receiver;
      Expression n = i;
      BinaryNode a;
      // Walk down single-child nodes until the assignment to the receiver,
      // a branching node or an invocation is reached.
      while (true)
      {
        // The walk starts at i itself. The CallSite stop is tested only on nodes reached by going
        // down.
        if (n instanceof BinaryNode &&
            ((BinaryNode) n).left instanceof TextNode &&
            ((BinaryNode) n).left.getText().equals(target.getText()))
        {
          a = (BinaryNode) n;
          break;
        }
        Collection<Expression> children = n.children();
        // A node with zero or several children ends the search without an assignment.
        if (children.size() != 1)
        {
          a = null;
          break;
        }
        n = children.iterator().next();
        if (n instanceof CallSite)
        {
          a = null;
          break;
        }
      }
      MemberExpression2 resolveMe = null;
      if (a != null && a.right instanceof MemberExpression2)
      {
        resolveMe = (MemberExpression2) a.right;
      }

      TextNode id = null;
      if (resolveMe != null && resolveMe.target instanceof TextNode)
      {
        id = (TextNode) resolveMe.target;
      }
      // If an assignment like `r = obj.m` is found, obj is resolved through the solver. Otherwise
      // the enclosing class of the definition is the only value, and the cast requires that parent
      // to be a ClassDeclaration.
      if (id != null)
      {

        return getSolver().resolveCallTarget(id, store);
      }
      else
      {
        return Collections.singleton((ClassDeclaration) definition.getParent());
      }
    }
    else
    {
      return Collections.emptySet();
    }
  }

}
