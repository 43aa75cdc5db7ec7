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
 * Base inference over Scope values; closures are grown to a fixed point before results are
 * filtered.
 */
public abstract class TypeInferenceBase extends LanguageAnalyzer<Scope>
{
  private final ExpressionEvaluator factory;

  private final Map<Invocation, ClassNode> collectionsByScope;
  private SymbolResolver solver;
  private ClassNode wsCollection;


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
  public StateResolver<Scope> getSolver()
  {
    // The solver is built lazily, once, from the module set at first use.
    if (solver == null)
    {
      solver = new SymbolResolver(collectModuleSet());
    }
    return solver;
  }

  @Override
  public ScopedValueStore<Scope> newState()
  {
    // The byte argument only selects the constructor that starts the state as strict.
    return new TypeAnalysisState2((byte) 0);
  }


  @Override
  public final ScopedValueStore<Scope> newEmptyState()
  {
    return new TypeAnalysisState2();
  }

  @Override
  public final ScopedValueStore<Scope> inferScope(final Scope scope,
                                                  final ScopedValueStore<Scope> state)
  {
    // Order matters: names are resolved, extra dependencies added, the closure grown, then
    // bindings propagated until stable.
    Set<Pair3<Scope, String>> mappings = bindingsOf(scope, state);

    Set<Scope> closure = resolveBindings(state, mappings);
    closure.addAll(extraDependencies(scope));
    closure = closure(state, closure);

    propagateBindings(state, mappings, closure);

    return filterResults(state, mappings, closure);
  }

  private static ScopedValueStore<Scope> filterResults(
      final ScopedValueStore<Scope> state,
      final Set<Pair3<Scope, String>> mappings, final Set<Scope> closure)
  {
    ScopedValueStore<Scope> results;
    results = (ScopedValueStore<Scope>) state.copy();
    // Entries owned by a closure member or keyed by a collected binding are removed from the copy;
    // only the rest is returned.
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

  private void propagateBindings(final ScopedValueStore<Scope> state,
                                 final Set<Pair3<Scope, String>> mappings,
                                 final Set<Scope> closure)
  {
    Set<Pair3<Scope, String>> newMappings;
    // Loops until no new binding is found; each round may widen the closure, which may expose more
    // bindings.
    boolean changed = true;
    while (changed)
    {
      newMappings = bindingsFor(state, closure);
      changed = mappings.addAll(newMappings);
      if (changed)
      {
        closure.addAll(closure(state, resolveBindings(state, newMappings)));
      }
    }
  }

  @Override
  public final ScopedValueStore<Scope> inferDependencies(
      final Scope scope,
      final ScopedValueStore<Scope> stateScopedValueStore)
  {
    Set<Pair3<Scope, String>> bindings =
        stateScopedValueStore.getEntries(scope).stream()
            .map(named -> new Pair3<>(scope, named.name))
            .filter(pair -> {
              boolean x = false;
              String name = pair.second;

              // On a ClassNode every non-reserved name counts, not only declared ones.
              if (scope.declaresName(name) ||
                  scope instanceof ClassNode
                      && !Scope.isReservedName(name))
              {
                x = true;
              }

              return x;
            })
            .collect(Collectors.toSet());

    Set<Scope> closure = resolveBindings(stateScopedValueStore, bindings);
    closure.addAll(resolveBindings(stateScopedValueStore,
                                   scope.collectStrings().stream()
                                       .map(s -> new Pair3<>(scope, s))
                                       .collect(Collectors.toSet())));

    closure.addAll(extraDependencies(scope));
    closure.addAll(scope.getImplicitScopes());
    closure = closure(stateScopedValueStore, closure);

    propagateBindings(stateScopedValueStore, bindings, closure);

    return filterResults(stateScopedValueStore, bindings,
                         closure);

  }

  protected List<Scope> extraDependencies(
      final Scope scope)
  {
    return Collections.emptyList();
  }


  private Set<Pair3<Scope, String>> bindingsFor(
      final ScopedValueStore<Scope> valueStore,
      final Set<Scope> closure)
  {
    return closure.stream().map(scope -> bindingsOf(scope, valueStore))
        .flatMap(Collection::stream).collect(Collectors.toSet());
  }

  private static Set<Scope> resolveBindings(
      final ScopedValueStore<Scope> mappings,
      final Set<Pair3<Scope, String>> variables)
  {
    return variables.stream().map(r -> mappings.resolveValues(r.first,
                                                              r.second))
        .flatMap(Collection::stream).collect(Collectors.toSet());
  }

  private Set<Pair3<Scope, String>> bindingsOf(
      final Scope scope,
      final ScopedValueStore<Scope> state)
  {
    Set<String> allNames = scope.getVariables().stream()
        .map(VariableName2::getName).collect(Collectors.toSet());
    allNames.addAll(declaredNames(scope));
    return allNames.stream().map(
        name -> new Pair3<>(findScope(state, scope, name), name))
        .filter(r -> r.first != null).collect(Collectors.toSet());
  }

  private static Collection<String> declaredNames(final Scope scope)
  {
    return
        scope instanceof MethodNode ? new ArrayList<>(
            ((MethodNode) scope).getAllArguments()) :
            new HashSet<>();
  }

  /**
   * Climbs parents until some scope holds values for the name; returns null when none does, and
   * bindingsOf drops such pairs.
   */
  private static Scope findScope(
      final ScopedValueStore<Scope> mappings,
      final Scope scope,
      final String variable)
  {
    Scope currentScope = scope;
    Set<Scope> values = mappings.getValues(currentScope, variable);

    while (values.isEmpty() && currentScope != null)
    {
      currentScope = currentScope.getParent();
      values = mappings.getValues(currentScope, variable);
    }
    return currentScope;
  }

  /**
   * Fixed point: expanded types, parent classes and TypeObject owners are added until the set
   * stops growing. The value store must be a TypeAnalysisState2.
   */
  private static Set<Scope> closure(
      final ScopedValueStore<Scope> valueStore,
      final Set<Scope> workingSet)
  {
    Set<Scope> closure;
    boolean dirty = true;
    closure = new HashSet<>(workingSet);

    Set<Scope> newResults;
    newResults = new HashSet<>(workingSet);
    while (dirty)
    {

      newResults = ((TypeAnalysisState2) valueStore).expandTypes(newResults);
      newResults.addAll(collectWsCollections(newResults));
      newResults.addAll(TypeObject.ownersOf(newResults));

      dirty = closure.addAll(newResults);
    }
    return closure;
  }

  private static Set<ClassNode> collectWsCollections(
      final Set<Scope> tunings)
  {
    return
        tunings.stream()
            .filter(d -> d instanceof ClassNode)
            .map(
                d -> ((ClassNode) d).getParentClasses())
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());
  }

  @Override
  public final EvaluationResult<ScopedValueStore<Scope>> resolveSuper(
      final Node2 baseConstructor,
      final ReferenceResolver<Scope> resolver)
  {
    return factory
        .evaluate(baseConstructor, options, "super", this, resolver);
  }

  @Override
  public final void recordWsAccess(ScopedValueStore<Scope> valueStore,
                                   Invocation invocation, Scope scope)
  {

    // For an entry point, its first argument is rebound to the parent scope, or to a
    // per-invocation WSCollection class when the owner class is WSCollection.
    if (scope instanceof MethodNode && ((MethodNode) scope).isEntryPoint())
    {
      Scope target = scope.getParent();
      if ("WSCollection".equals(scope.getOwnerClass().getName()))
      {
        // computeIfAbsent keeps one parsed WSCollection per invocation, so repeated accesses share
        // it.
        target = collectionsByScope.computeIfAbsent(invocation,
                                                    this::createWsCollection);

      }

      MethodNode m = (MethodNode) scope;
      Collection<VariableName2> n = m.getArgumentNames();
      // Assumes the entry point has at least one argument name; with none, next() throws.
      String arg = n.iterator().next().getName();
      valueStore.removeKey(m, arg);
      valueStore.addValues(m, arg, Collections.singleton(target));
    }

  }

  private ClassNode createWsCollection(Invocation invocation)
  {
    TypeInferenceBase g = this;
    if (wsCollection == null)
    {
      // The first WSCollection found is cached; get() throws if no module declares one.
      g.wsCollection = g.collectModuleSet().stream()
          .map(d -> d.findAllByName("WSCollection")).filter(Objects::nonNull)
          .flatMap(Collection::stream).findFirst().get();
    }
    String t = g.wsCollection.getPath();

    // The file is reparsed so each invocation gets its own class instance tagged with its call
    // site.
    ClassNode c =
        (ClassNode) resolverCache.parseFile(Paths.get(t), true)
            .findByName("WSCollection");
    c.originatingCallSite = invocation;
    return c;
  }


  @Override
  public Set<Scope> resolvePrototypeTargets(MethodInvocation2 i,
                                            Scope definition,
                                            ScopedValueStore<Scope> store)
  {
    // Entry points resolve to their parent; in-class methods resolve through the receiver's
    // assignment; anything else yields no targets.
    if (definition instanceof MethodNode &&
        ((MethodNode) definition).isEntryPoint())
    {
      return Collections.singleton(definition.getParent());
    }
    else if (definition instanceof MethodNode &&
        ((MethodNode) definition).isInClass())
    {
      // The receiver is assumed to be an Identifier2; another node type throws ClassCastException.
      Identifier2 target = (Identifier2) i.receiver;
      Node2 n = i;
      Assignment2 a;
      // Walk down single-child nodes until the assignment to the receiver,
      // a branching node or an invocation is reached.
      while (true)
      {
        if (n instanceof Assignment2 &&
            ((Assignment2) n).left instanceof Identifier2 &&
            ((Assignment2) n).left.getText().equals(target.getText()))
        {
          a = (Assignment2) n;
          break;
        }
        Collection<Node2> children = n.children();
        if (children.size() != 1)
        {
          a = null;
          break;
        }
        n = children.iterator().next();
        if (n instanceof Invocation)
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

      Identifier2 id = null;
      if (resolveMe != null)
      {
        id = (Identifier2) resolveMe.target;
      }
      // Without an assignment from a member expression, the target falls back to the defining
      // class.
      if (id != null)
      {

        return getSolver().resolveCallTarget(id, store);
      }
      else
      {
        return Collections.singleton((ClassNode) definition.getParent());
      }
    }
    else
    {
      return Collections.emptySet();
    }
  }

}
