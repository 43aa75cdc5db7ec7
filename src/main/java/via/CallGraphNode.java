/*
 * A call-graph vertex for one method: an owner class name, a method name, the resolved
 * RouteTarget, and the call sites found in its body. equals and hashCode use only the method, so
 * two nodes with different names but the same target are equal. The builder and ViaCallGraph rely
 * on this to share one vertex per method.
 */
package via;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CallGraphNode implements CallGraphNode3 {

  public final String name;

  public final ClassName owner;
  /**
   * Not final, but equality and hash depend on it. Changing it after the node is placed in a hash
   * set, map or graph would break later lookups.
   */
  public RouteTarget method;





  /**
   * Filled by the builder as each call site of this node is processed; getCallSiteIterator reads
   * it.
   */
  public final Set<CallSiteRef> callSites = new HashSet<>();

  static
  {
    CallGraphNode.class.desiredAssertionStatus();
  }

  public CallGraphNode( final String qualifiedName, final RouteTarget method )
  {
    this( qualifiedName );
    this.method = method;
  }

  /**
   * Splits at the last "::": "a::b::c" gives owner "a::b" and name "c". Without "::", the whole
   * string becomes the owner and the name is empty.
   */
  private CallGraphNode( final String qualifiedName )
  {
    if ( qualifiedName.contains( "::" ) )
    {
      this.owner = new ClassName( qualifiedName
        .substring( 0, qualifiedName.lastIndexOf( "::" ) ) );
      this.name = qualifiedName
        .substring( qualifiedName.lastIndexOf( "::" ) + 2 );
    } else {
      this.owner = new ClassName( qualifiedName );
      this.name = "";
    }
  }

  public CallGraphNode( ClassName owner, String methodName, RouteTarget target )
  {
    this.owner = owner;
    this.name = methodName;
    this.method = target;
  }

  @Override
  public boolean equals( final Object o )
  {
    if ( this == o )
    {
      return true;
    } else if ( o != null && this.getClass() == o.getClass() )
    {
      CallGraphNode node = ( CallGraphNode ) o;
      return this.method.equals( node.method );
    } else {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return this.method.hashCode();
  }

  @Override
  public String toString()
  {
    return this.toQualifiedName();
  }

  /**
   * Reverses the string constructor: owner "com.x.Foo" and name "bar" give "com.x.Foo::bar", while
   * a blank name gives only the owner. The 2 is only a starting capacity.
   */
  public final String toQualifiedName()
  {
    String methodPart = StringUtils.isNotBlank( this.name ) ? ( ( new StringBuilder( 2 ) ).append( "::" ).append(
      this.name ).toString() ) : "";
    return owner.value + methodPart;
  }

  @Override final public RouteTarget getMethodRef()
  {
    return this.method;
  }

  @Override public final RouteResult getRouteResult()
  {
    throw new UnsupportedOperationException();
  }

  @Override public final boolean isCallFrom( final CallSiteRef edge,
                                             final CallGraphNode3 source )
  {
    return false;
  }

  @Override public final IrMethod getIrMethod()
  {
    throw new UnsupportedOperationException();
  }

  @Override public final RouteInfo getRouteInfo()
  {
    throw new UnsupportedOperationException();
  }

  @Override public final Iterator<CallSiteRef> getCallSiteIterator()
  {
    return this.callSites.iterator();
  }


  /**
   * Delegates to the method, so it needs a non-null method.
   */
  @Override public final ClassRepository getClassHierarchy()
  {
    return method.getHierarchy();
  }

  @Override public final int getIndex()
  {
    return 0;
  }

  @Override public final void setIndex( final int index )
  {

  }
}
