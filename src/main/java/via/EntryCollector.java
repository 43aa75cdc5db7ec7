/*
 * Records each visited entry as a "file: element@line: detail" string in a set. The offset is
 * dropped, and identical strings collapse into one.
 */
package via;

import java.util.HashSet;
import java.util.Set;

final class EntryCollector
  implements EntryVisitor
{
  public EntryCollector() {
    this.entries = new HashSet<>();
  }

  private Set<String> entries;

  @Override
  public final void addEntry( String file, String element, int line, String detail, int offset ) {
    this.entries.add( file + ": " + element + "@" + line + ": " + detail );
  }

  @Override
  public final VisitResult visitEntry( String file, String element, int line, String detail, int offset ) {
    addEntry( file, element, line, detail, offset );
    return null;
  }
}
