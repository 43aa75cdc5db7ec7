/*
 * Static helpers for building the call graph. They turn methods into nodes and tell JDK
 * (primordial-loader) classes apart from others. They also look up classes under the application
 * loader by name, expand an entry point into its matching methods, and convert type descriptors to
 * dotted names.
 */
package via;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jgrapht.alg.util.Pair;

import lorlerix.analysis.utils.ViaLogger;

public final class CallGraphUtils
{

  static
  {
    ViaLogger.getInstance();
  }

  /**
   * "com.x.Foo.bar(I)V" becomes "com.x.Foo.bar", which splits into owner "com.x.Foo" and name
   * "bar". The signature needs a '(' and a '.', or substring throws.
   */
  public static CallGraphNode toEdgeTarget( RouteTarget method)
  {
    String signature = method.getMethodSignature().substring( 0, method.getMethodSignature().indexOf( "(" ) );
    String ownerName = signature.substring( 0, signature.lastIndexOf( "." ) );
    String name = signature.substring(  signature.lastIndexOf( "." ) + 1 );
    return new CallGraphNode( new ClassName(ownerName), name, method );
  }

  public static boolean isRootType( SourceNode declaringClass )
  {
    // "Root" here means a JDK class, loaded by the primordial class loader.
    return declaringClass.getClassLoader().getName().equals( LoaderRef.PRIMORDIAL.name);
  }

  /**
   * Same test as isRootType.
   */
  public static boolean isSpecialType( SourceNode classes )
  {
   return classes.getClassLoader().getName().equals( LoaderRef.PRIMORDIAL.name);
  }

  /**
   * Tries the name as given. If nothing is found and the name starts with "L", it retries without
   * that first character: "Lcom/x/Foo" is retried as "com/x/Foo".
   */
  private static SourceNode findClass( String name, ClassRepository repository )
  {
    SourceNode node = lookupClass(name, repository );
    if(node == null && name.startsWith( "L" )){
      node = lookupClass(name.substring(1), repository );
    }
    return node;
  }
  /**
   * Always searches under the application class loader.
   */
  private static SourceNode lookupClass( String name, ClassRepository repository )
  {
    return
    repository.findSourceNode(
        TypeReferences.of(
          LoaderRef.APPLICATION, TypeNames.of(name)));
  }

  public static Set<Pair<CallGraphNode,RouteTarget>> expandTargets(CallGraphNode vertex, ClassRepository classpath)
  {
    Set<Pair<CallGraphNode,RouteTarget>> candidateVWs = new HashSet<>();
    // findClass may return null; an unknown class yields an empty set.
    SourceNode ownerNode = findClass( vertex.owner.value,  classpath );
    if ( ownerNode == null ) {
      return candidateVWs;
    }
    Iterable<RouteTarget> allMethods = ownerNode.getAllMethods();
    Iterator methodIt = allMethods.iterator();

    // Scans every method of the owner class (getAllMethods) and keeps the ones equal to the
    // vertex's method. Each match becomes a new node parsed from the vertex's qualified name.
    while(methodIt.hasNext()) {
      RouteTarget methodDef = (RouteTarget)methodIt.next();

      if ( vertex.method.equals( methodDef )) {
        CallGraphNode newVertex = new CallGraphNode( vertex.toQualifiedName(), methodDef );
        candidateVWs.add( new Pair<>( newVertex, methodDef ) );
      }
    }

    return candidateVWs;
  }


  public static String classNameOf( SourceNode classDef )
  {
    // "Lcom/x/Foo" becomes "com.x.Foo".
    String className = classDef.getDescriptor().toString().substring( 1 ).replace( '/', '.' );
    return className;
  }



  public static boolean hasImplementors( String className, ClassRepository classpath ) {
    return ! getImplementors(className, classpath).isEmpty();
  }

  /**
   * Returns the methods declared by the named class, not implementing classes. An unknown class
   * gives an empty set.
   */
  public static Collection<RouteTarget> getImplementors(String className, ClassRepository classpath) {
    SourceNode targetNode = findClass( className, classpath );


    return targetNode == null ? new HashSet<>() : targetNode.getMethods();
  }
}
