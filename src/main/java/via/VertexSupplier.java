/*
 * Supplier that returns its stored vertex; ViaCallGraph uses it as the vertex factory.
 */
package via;

import java.util.function.Supplier;

final class VertexSupplier
  implements Supplier
{


  private CallGraphNode vertex;



  @Override public final Object get()
  {
    return vertex;
  }
}
