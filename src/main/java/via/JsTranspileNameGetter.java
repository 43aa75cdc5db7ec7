/*
 * Sets up a name getter for a script. It first transpiles the source into a sibling file,
 * replacing the extension with "_transpiled.js". It then records the name and type and collects
 * names from the original source path. Any failure, checked or not, is rethrown unchanged.
 */
package via;

import java.io.File;

import lorlerix.analysis.call.graph.ast.reachability.NameGetter;
import lorlerix.analysis.call.graph.ast.reachability.Type;

public final class JsTranspileNameGetter
        extends NameGetter
{
  public JsTranspileNameGetter ( String name, String sourcePath, Type type, String basePath )
  {
    super();
    try
    {
      File sourceFile = new File( sourcePath );
      File baseFile = new File( basePath );
      String canonicalPath = sourceFile.getCanonicalPath();
      // "/src/app.ts" writes "/src/app_transpiled.js". The cut is at the last dot anywhere in the
      // canonical path.
      this.transpiledFile
        = ScriptTranspiler.transpile( sourceFile, new File( canonicalPath.substring( 0, canonicalPath.lastIndexOf( "." ) ) + "_transpiled.js" ),
                                      baseFile );
      this.name = name;
      this.type = type;
      this.names = this.collectNames( sourcePath, basePath );
    }
    catch ( Throwable e )
    {
      throw sneakyThrow( e );
    }
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings( "unchecked" )
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
  {
    // The unchecked cast lets a checked exception escape without a throws clause. The return type
    // lets callers write "throw sneakyThrow(e)".
    throw ( T ) thrown;
  }
}
