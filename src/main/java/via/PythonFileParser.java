/*
 * Parses Python source by running an external runtime script and decoding its output as JSON into
 * an ARFile with gson. The runner is created on the first doParse and reused while parser stays
 * set. The interpreter name is chosen per OS when pythonPath is unset. afterParse then flags each
 * __init__ method whose parent is a class as a constructor.
 */
package via;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARMethod;
import org.lorlerix.analysis.ar.nodes.ARType;

public final class PythonFileParser
    extends SourceParser {

  /**
   * pickByOs chooses between these two script names.
   */
  private static String batScriptName = "run.bat";
  private static String shellScriptName = "run.sh";

  public final File file;
  private final Consumer<String> outputConsumer;
  public String pythonPath;

  /**
   * Constructs a new PythonFileParser from a directory, and makes sure the PythonCoreLib is
   * loaded
   */
  protected PythonFileParser(File directory, final Consumer<String> consumer) {
    file = directory;
    // Reading the instance forces the runtime library holder to load; the local itself is not used.
    PythonCoreLib runtimeInfo = PythonCoreLib.instance;
    outputConsumer = consumer;
  }

  @Override
  protected final void afterParse(final ARType node) {
    node.getDescendants().forEach(abstractRepresentationNode -> {
      // Marking the __init__ methods of classes as constructors
      if ((abstractRepresentationNode instanceof ARMethod)
          && (abstractRepresentationNode.getParent() instanceof ARClass) //
          && (((ARMethod) abstractRepresentationNode).getName().equals("__init__"))) {

        ((ARMethod) abstractRepresentationNode).setConstructor(true);

      }
    });
  }

  @Override
  protected final ARType doParse(Key key, String source, File file) {
    String sourcePath = key.value;
    if (pythonPath == null) {
      // Filled in only when unset, so a value assigned before parsing is kept.
      pythonPath = PathNormalizer.pickByOs("python", "python3");
    }
    if (parser == null) {
      // The file argument is treated as the directory that holds the run scripts.
      String pathToRuntimeScript = PathNormalizer.pickByOs(file + File.separator + batScriptName,
          file + File.separator + shellScriptName);

      final String scriptFilepath = PathNormalizer.canonicalPathOf(pathToRuntimeScript);
      final ArgumentAccumulatingRunner runner = new ArgumentAccumulatingRunner(scriptFilepath,
          outputConsumer);

      // running with sh
      if (scriptFilepath.endsWith(shellScriptName)) {
        final List<String> arguments = Collections.singletonList(pythonPath);
        // The shell script receives the interpreter name as its first argument; the batch script
        // receives none.
        runner.arguments.addAll(arguments);
      }
      this.parser = runner;
    }

    // Each call passes the key's value and the source text to the same runner.
    final String curPath = this.parser.runWith(sourcePath, source);
    return gson.fromJson(curPath, ARFile.class);
  }

}
