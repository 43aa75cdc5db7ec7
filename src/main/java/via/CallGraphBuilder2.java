/*
 * Builds a call graph by breadth-first traversal starting from entry points. Each entry point is
 * matched against the class repository, and the matching node/method pairs seed the graph, the
 * queue and the visited set. For each node taken from the queue, its call sites are resolved to
 * target methods: direct calls by exact lookup, virtual calls by implementations whose owner is
 * not a JDK type. Each target gets one shared vertex, an edge and a recorded call site. Targets
 * not declared in JDK types are queued if not yet seen and added to the WorkSet. Missing virtual
 * targets are cached on the builder instance, so the cache carries over between calls on the same
 * builder.
 */
package via;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jgrapht.alg.util.Pair;

import lorlerix.analysis.utils.ViaLogger;

public final class CallGraphBuilder2 {


  private static final ViaLogger LOG = ViaLogger.getInstance();
  /**
   * visited.size() can stay the same over several turns of the loop. Polling an entry point adds
   * nothing, because entry points start in visited. Keeping the last logged size stops the same
   * multiple of 500 from being logged again.
   */
  private int lastReportedSize = 0;
  /**
   * Signatures of virtually called methods that had no implementation outside JDK types.
   */
  private Set<String> missingTargets  = new HashSet<>();
  /**
   * Tested once before each node is processed. Returning true ends the build and returns the graph
   * built so far. The default never stops.
   */
  public Predicate<WorkSet<CallGraphNode>> stopPredicate = workSet -> false;

  public final ViaCallGraph buildCallGraph( final Set<CallGraphNode> entryPoints, final ClassRepository classpath)
  {
    final WorkSet<CallGraphNode> workSet = new WorkSet<>();

    // An entry point whose owner class cannot be found, or whose method is not among that class's
    // methods, yields no pair and so never becomes a root.
    Set<Pair<CallGraphNode, RouteTarget>> tupleStream = entryPoints.stream().flatMap( vertex -> {
      Set<Pair<CallGraphNode, RouteTarget>> resolved = CallGraphUtils.expandTargets( vertex, classpath );
      return resolved.stream();
    } ).collect( Collectors.toSet() );


    // The roots are the new nodes created during expansion, not the caller's objects; they become
    // the graph's entryPoints.
    Set<CallGraphNode> roots = tupleStream.stream().map( Pair::getFirst ).collect( Collectors.toSet() );

    final ViaCallGraph viaCallGraph = new ViaCallGraph( roots  );

    // registerVertex ignores a node equal to one already present, so duplicate pairs add nothing.
    tupleStream.forEach( cgNodeRouteTargetPair -> viaCallGraph.registerVertex( cgNodeRouteTargetPair.getFirst(),cgNodeRouteTargetPair.getSecond() ) );

    final ViaCallGraph callGraph = viaCallGraph;

    // Queue and visited both start with the roots; the traversal relies on visited to keep any
    // node from being queued twice.
    final Queue queue = new LinkedList<>( callGraph.entryPoints );
    final Set visited = new HashSet<>( callGraph.entryPoints );

    while( !queue.isEmpty() )
    {
      boolean requestedAbort = false;
      // The interrupt flag is checked only when the predicate is false. An interrupt throws
      // instead of returning a partial graph.
      if(stopPredicate.test( workSet ))
      {
        LOG.log( "Stopping call graph construction due to termination predicate." );
        requestedAbort = true;
      } else if ( Thread.currentThread().isInterrupted() ) {
        LOG.log( "Stopping due to interrupt." );
        throw new RuntimeException( "Java Type Solver was interrupted" );
      }

      if( requestedAbort )
      {
        break;
      }

      // Cleared after the predicate test, so the predicate sees the nodes queued while the
      // previous node was processed. pending is never cleared and keeps growing.
      workSet.changed.clear();

      // Logs when the visited count reaches 500, 1000, 1500, and so on.
      if( visited.size() % 500 == 0 && visited.size() != lastReportedSize )
      {
        lastReportedSize = visited.size();
        LOG.log( String.format( "visited %s methods so far. queue size: %s", visited.size(), queue.size() ) );
      }
      CallGraphNode currNode = ( CallGraphNode ) queue.poll();
      visited.add( currNode );
      Set targets = new HashSet<>();
      Iterator callSiteIt = this.getCallSites( currNode ).iterator();

      while ( callSiteIt.hasNext() )
      {
        CallSiteRef callSite = ( CallSiteRef ) callSiteIt.next();
        // Every call site is recorded on the node, including sites that resolve to no target.
        currNode.callSites.add( callSite );
        MethodRef methodRef = callSite.methodRef;
        // Used only in the log message: an owner name such as Lcom/x/Foo becomes com.x.Foo.
        String className = methodRef.getOwnerType().name.toString().substring( 1 ).replace( '/', '.' );
        String methodName = methodRef.name.toString();
        // Any virtual call to a method already found without implementors is skipped; direct
        // calls are always resolved.
        if ( !callSite.isDirect() && missingTargets.contains( methodRef.getSignature() ) )
        {
          // Implementors of this method were already found missing.
          targets = new HashSet<>();

        } else if ( callSite.isDirect() ) {
          // A null result from findMethod gives an empty target set, so the call site gets no
          // edge.
          RouteTarget methodDef = classpath.findMethod( callSite.methodRef );
          targets = methodDef == null ? Collections.emptySet() : Collections.singleton( methodDef );
        } else {
          // Implementations whose owner is a JDK (primordial) type are filtered out before being
          // used as virtual targets.
          Set<RouteTarget> implementers = ( Set<RouteTarget> ) classpath.getImplementations( methodRef ).stream()
                                                                        .filter( md -> {
                                                                          if ( CallGraphUtils.isRootType(
                                                                            md.getOwnerClass() ) )
                                                                          {
                                                                            return false;
                                                                          } else {
                                                                            return true;
                                                                          }
                                                                        } ).collect(
                                                                            Collectors.toSet() );
          // The set is also empty when every implementation belongs to a JDK type.
          if ( !implementers.isEmpty() )
          {
            targets = implementers;
          } else {
            // The method is remembered as missing, so a lookup that fails once is never retried.
            missingTargets.add( methodRef.getSignature() );
            LOG.log( String.format( "Missing target: failed to find any implementors for %s::%s ", className,
                                    methodName ) );
            targets = new HashSet<>();
          }
        }

        Iterator implIt = targets.iterator();

        while ( implIt.hasNext() )
        {
          RouteTarget methodDef = ( RouteTarget ) implIt.next();
          // Lookup is by method, so a method reached from several callers shares one node.
          CallGraphNode targetDef = callGraph.vertexFor( methodDef );
          if ( targetDef == null )
          {
            String ownerName = CallGraphUtils.classNameOf( methodDef.getOwnerClass() );
            String targetName = methodDef.getName().toString();
            // The node's equality and hash depend only on methodDef, so the owner and name affect
            // only its printed form.
            targetDef = new CallGraphNode( new ClassName( ownerName ), targetName, methodDef );
            callGraph.registerVertex( targetDef, methodDef );
          }
          CallSiteRef methodCall = callSite;
          CallGraphNode targetNode = targetDef;
          CallGraphNode sourceNode = currNode;
          // DefaultDirectedGraph keeps at most one edge per caller/callee pair. The separate call
          // sites for that pair are collected in the nested callSites map instead.
          callGraph.addEdge( sourceNode, targetNode );
          callGraph.callSites.putIfAbsent( sourceNode, new HashMap<>() );
          callGraph.callSites.get( sourceNode ).putIfAbsent( targetNode, new HashSet<>() );
          callGraph.callSites.get( sourceNode ).get( targetNode ).add( methodCall );

          // The edge is kept even for targets declared in JDK types, but those targets are never
          // explored. isIgnoredMethod throws when the target's owner type is not in the
          // repository.
          if ( !isIgnoredMethod( methodDef.getMethodRef(), classpath ) )
          {
            // A node counts as visited only after it is polled, so both sets must be checked for
            // it to be queued at most once.
            if ( !visited.contains( targetDef ) && !queue.contains( targetDef ) )
            {
              queue.add( targetDef );
              CallGraphNode changedNode = targetDef;
              workSet.pending.add( changedNode );
              workSet.changed.add( changedNode );
            }
          }
        }
      }
    }

    return callGraph;
  }

  /**
   * Merges the method's direct call sites with one StaticCallSite for each method resolved from
   * each invoke instruction. A ResolutionException leaves the node with no call sites, so it gets
   * no outgoing edges.
   */
  private Collection<CallSiteRef> getCallSites( CallGraphNode currNode )
  {
    RouteTarget method = currNode.method;
    Collection<CallSiteRef> refs;
    try
    {
      refs = new HashSet<>( Sets.newHashSet(((MethodTarget)method)
                                              .getDirectCallSites()) );


      // An invoke instruction can add several sites, because resolution returns every method with
      // the referenced name, overloads included.
      refs.addAll(   (getInvokeInstructions( ( MethodTarget ) method )
        .stream()
        .map( op_inst -> resolveDynamicTargets( ( MethodTarget ) method,op_inst ) )
        .flatMap( Collection::stream )
        .map(StaticCallSite::new)
        .collect( Collectors.toSet() ))
      );
    } catch ( ResolutionException r )
    {

      LOG.error( String.format( "Failed getting callsites for %s", currNode ) );
      refs = Collections.emptySet();
    }

    return refs;
  }

  /**
   * Reads operand 1 of the instruction as a constant-pool index and takes the member name and
   * class name from that entry. It looks the class up through the owner's class loader, adding the
   * "L" prefix, and returns every method of that name without checking descriptors. It throws a
   * RuntimeException when the class or a method of that name is missing; AnalysisException3 is
   * wrapped the same way.
   */
  private static Set<RouteTarget> resolveDynamicTargets(MethodTarget owner, InvokeInstruction op_inst ) {
 try {
    ConstantPool pool = ((ClassSource) owner.getOwnerClass()).getInfo().pool;
    int index = op_inst.getOperands().getOperand( 1 );
    String methodName = pool.getMemberName( index );
    String className = pool.getClassName( index );
    String shortMethodName = methodName;
    String internalClassName = className;
    String clName = className;
    MethodTarget temp = owner;
    TypeReferences targetType = TypeReferences.fromReference( owner.getOwnerClass().getClassLoader().getReference(), "L".concat( String.valueOf
     ( internalClassName ) ) );
    SourceNode targetClassNode = temp.repository.findSourceNode( targetType );
    Set<RouteTarget> methods = targetClassNode == null ? null :
      targetClassNode.getMethods().stream().filter( md -> md.getName()
        .toString().equals( shortMethodName ) ).collect( Collectors.toSet() );
    if ( methods != null && !methods.isEmpty() ) {
      return methods;
    }

    throw new RuntimeException(new StringBuilder("Can't find method (or its class):").append( methodName )
      .append( " of class ").append( className ).toString());
 } catch ( AnalysisException3 pk1 )
 {
  throw new RuntimeException( "Failed resolving dynamically wrapped method for instruction ".concat( String.valueOf(  op_inst )
   ) , pk1 );
 }
  }
  /**
   * Keeps only the invoke instructions, in instruction order. A method whose instructions are null
   * yields an empty list.
   */
  private static List<InvokeInstruction> getInvokeInstructions (MethodTarget source) {

    List res = new LinkedList();
    try {
      if (source.getInstructions() != null) {
        Instruction[] instructions = source.getInstructions();
        int count = instructions.length;
        for (int i = 0; i < count; ++i) {
          Instruction op_x = instructions[i];
          if (op_x instanceof InvokeInstruction) {
            res.add(op_x);
          }
        }
      }
      return res;

    } catch(AnalysisException3 pk1) {
      throw new RuntimeException( "Failed reading class-file for method ".concat( String.valueOf( source ) ), pk1 );

    }
  }

  /**
   * Whether a call site's target and a method have the same owner, name and descriptor.
   */
  public static boolean matchesMethod( String callSignature, String methodSignature )
  {
    // Plain string equality, so both signatures must be written in the same format.
    return callSignature.equals( methodSignature );
  }

  /**
   * True when the method's owner type is loaded by the primordial (JDK) loader. It throws through
   * getDeclaringClass when the type is not in the repository.
   */
  public static boolean isIgnoredMethod( MethodRef methodRef, ClassRepository classpath)
  {
    return CallGraphUtils.isRootType( getDeclaringClass( methodRef, classpath ) );
  }

  private static SourceNode getDeclaringClass(MethodRef methodRef, ClassRepository classpath)
  {
    TypeReferences type = methodRef.getOwnerType();
    SourceNode sourceNode = classpath.findSourceNode( type );
    if ( sourceNode == null )
    {
      throw new RuntimeException( "Malformed analysis classpath. CHA doesn't contain ".concat( String.valueOf(type) ));
    } else {
      return sourceNode;
    }
  }
}
