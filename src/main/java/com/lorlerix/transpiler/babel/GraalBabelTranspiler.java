/*
 * Runs Babel's standalone build inside a GraalVM JavaScript context held by the instance. The
 * constructor evaluates the Babel script once. Each transpile call binds the source text to a
 * global, evaluates Babel.transform with the configuration JSON written inline, then reads back
 * the code and map. It writes the code to the system temp directory under the source's file name
 * and rebuilds the map as JSON for TranspileMapping. Bindings and the global res are shared by all
 * calls on one instance.
 */
package com.lorlerix.transpiler.babel;

import com.google.gson.Gson;
import com.lorlerix.transpiler.TranspileMapping;
import com.lorlerix.transpiler.Transpiler;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

public class GraalBabelTranspiler extends Transpiler {

    private static final String BABEL_PARSER_SCRIPT_PATH = "babel.min.js";
    /** the file of Babel's standalone build (npm @babel/standalone); the resource babel.min.js when unset */
    public static final String BABEL_STANDALONE_PROPERTY = "lorlerix.babel.standalone";
    private final Context jsExecContext;
    private static final String INPUT_VARIABLE = "input";
    private static final String FILENAME_VARIABLE = "filename";
    private static final String INVOKE_BABEL_TRANSFORM = "var res = Babel.transform(%s, %s)";
    /**
     * The JVM's temp directory (java.io.tmpdir).
     */
    private final File transpiledFilesTmpFolder=FileUtils.getTempDirectory();

    public GraalBabelTranspiler() {
        try {
            // Created once per transpiler; the Babel global defined by the script stays available
            // for every later transform.
            jsExecContext = Context.create("js");
            jsExecContext.eval(Source.newBuilder("js", new FileReader(getBabelResource()), "babel.js").build());
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load babel parser", e);
        }
    }

    @Override
    public Result transpile (Path sourcePath, BabelConfiguration conf) throws IOException {
        // Lines are rejoined with the platform separator, so line numbers in the text Babel sees
        // match those in the file.
        String sourceText = Files.lines(sourcePath, StandardCharsets.UTF_8).collect(Collectors.joining(System.lineSeparator()));
        Value bindings = jsExecContext.getBindings("js");
        bindings.putMember(INPUT_VARIABLE, sourceText);
        String fileName = sourcePath.toFile().getName();
        bindings.putMember(FILENAME_VARIABLE,fileName);
        // Formats to var res = Babel.transform(input, {...}): the first argument is the binding
        // name, not the text, so the source reaches Babel as a value, while the configuration is
        // written in as an object literal.
        jsExecContext.eval("js", String.format(INVOKE_BABEL_TRANSFORM, INPUT_VARIABLE, conf.toJson(fileName)));
        // res is a global left by the previous eval, so the reads must follow the transform.
        Value transpiled = jsExecContext.eval("js", "res.code");
        Value map = jsExecContext.eval("js", "res.map");

        // Keeps the source's own name, e.g. App.tsx is written to the temp directory as App.tsx,
        // replacing any earlier file of that name.
        Path transpiledPath = Paths.get(transpiledFilesTmpFolder.getAbsolutePath(), fileName);
        Files.write(transpiledPath, transpiled.asString().getBytes(StandardCharsets.UTF_8));

        return new Result(transpiledPath, new TranspileMapping(convertValueMapToSourceMapV3(map)));
    }


    /**
     * Keeps only version, sources, names and mappings. The polyglot list views are copied into
     * ArrayLists so Gson writes ordinary Java lists.
     */
    private String convertValueMapToSourceMapV3(Value map){
        Map<String,Object> converted=new HashMap<>();
        converted.put("version", map.getMember("version").asInt());
        ArrayList<String> sources = new ArrayList<>((Collection) map.getMember("sources").as(List.class));
        converted.put("sources",sources);
        ArrayList<String> names = new ArrayList<>((Collection) map.getMember("names").as(List.class));
        converted.put("names",names);
        converted.put("mappings",map.getMember("mappings").asString());
        return new Gson().toJson(converted);
    }


    /**
     * The system property, when set, takes precedence over the bundled resource.
     */
    private String getBabelResource() {
        String standalone = System.getProperty(BABEL_STANDALONE_PROPERTY);
        return standalone != null ? standalone : getResourcePath(BABEL_PARSER_SCRIPT_PATH).toString();
    }

}
