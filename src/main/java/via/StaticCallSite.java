/*
 * Call site built from a resolved method's reference, with 0 as the first argument, and always
 * reporting STATIC.
 */
package via;

final class StaticCallSite
        extends CallSiteRef
{

  public StaticCallSite( RouteTarget target)
  {
    super( 0, target.getMethodRef());
  }

  @Override public final InvokeType getInvokeKind()
  {
    return InvokeOpcode.STATIC;
  }
}
