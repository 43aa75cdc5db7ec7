/*
 * Runs Babel in a separate Node.js process, using a runner project bundled as a resource. For each
 * source it writes the configuration JSON to a file in the temp directory. It then starts node
 * with the source, config, output and mapping paths as arguments, and reads the mapping file into
 * a TranspileMapping. A non-zero exit code throws with the process output; a timeout returns null
 * instead of a Result.
 */
package com.lorlerix.transpiler.babel;

import com.lorlerix.transpiler.TranspileMapping;
import com.lorlerix.transpiler.Transpiler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;

import lorlerix.analysis.utils.CommandLineProcess;

public class NodeJsBabelTranspiler extends Transpiler{
    public static final String BABEL_RUNNER_PROJECT_PATH = "jsparser/babel_runner";
    public static final String WS_MAPPING_EXT = "._______ws__mapping";
    public static final String TRANSPILE_EXT = ".trnsp";
    public static final String CONFIG_FILENAME = "babel_config";
    /**
     * The JVM's temp directory (java.io.tmpdir), shared by the config, output and mapping files.
     */
    private final File transpiledFilesTmpFolder=FileUtils.getTempDirectory();

    @Override
    public Transpiler.Result transpile(Path sourcePath, BabelConfiguration configuration) throws IOException {
        String sourceName = sourcePath.toFile().getName();
        // Output names derive from the source name: App.tsx gives App.tsx._______ws__mapping and
        // App.tsx.trnsp in the temp directory.
        String mappingPath = new File(transpiledFilesTmpFolder, sourceName + WS_MAPPING_EXT).getAbsolutePath();
        String transpiledPath = new File(transpiledFilesTmpFolder, sourceName + TRANSPILE_EXT).getAbsolutePath();
        String configPath = prepareConfigFile(configuration, sourceName);
        String[] args = getCommandArgs(sourcePath, mappingPath, transpiledPath, configPath);
        CommandLineProcess processRunner = new CommandLineProcess(getJsparserResource(), args);
        try {
            // Only exit code 0 is treated as success; the mapping file is read afterwards, so it
            // must exist by then.
            int execute = processRunner.execute();
            if(execute != 0){
                throw new RuntimeException("Failed transpiling " + sourcePath + ". Output=\n" + processRunner.getProcessOutput());
            }
            return new Result(Paths.get(transpiledPath), new TranspileMapping(FileUtils.readFileToString(new File(mappingPath), StandardCharsets.UTF_8)));
        } catch (TimeoutException e) {
            // a timed out transpilation yields no result
        }
        return null;
    }

    private String prepareConfigFile(BabelConfiguration configuration, String sourceName) throws IOException {
        // Uses one fixed file name, so each call overwrites the previous configuration.
        String configPath = new File(transpiledFilesTmpFolder, CONFIG_FILENAME).getAbsolutePath();
        String configJsonString = configuration.toJson(sourceName);

        Files.write(Paths.get(configPath), configJsonString.getBytes(StandardCharsets.UTF_8));
        return configPath;
    }

    private String[] getCommandArgs(Path sourcePath, String mappingPath, String transpiledPath, String configPath) {
        // Starts with "node ." followed by flag and value pairs for the source, configuration,
        // transpiled output and mapping paths.
        return new String[]{"node", ".", "--sourceFile", sourcePath.toAbsolutePath().toString(), "--configPath", configPath
                , "--transpiledPath", transpiledPath, "--mappingPath", mappingPath};
    }

    /**
     * Resolves the runner directory, extracting it from the jar when it is not on disk.
     */
    private String getJsparserResource() {
        return getResourcePath(BABEL_RUNNER_PROJECT_PATH).toString();
    }
}
