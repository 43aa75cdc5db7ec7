/*
 * Two node sets: pending keeps everything queued, changed only the latest round.
 */
package via;

import java.util.HashSet;
import java.util.Set;

public final class WorkSet<N>
{

  Set<N> pending;

  public WorkSet()
  {
    this.pending = new HashSet<>();
    this.changed = new HashSet<>();
  }

  public Set<N> changed;
}
