package org.lorlerix.fs;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.StatusCode;
import via.BabelParser;
import com.lorlerix.transpiler.babel.GraalBabelTranspiler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The JavaScript reachability analysis from the start: an npm application whose helper calls merge of
 * vuln-lib, the SHA-1 of vuln-lib from a registry on localhost, its vulnerable element from the
 * stand-in server (stubs/agent-server/data.json).
 */
class JsImpactAnalysisTest {
    /**
     * The shasum the registry below returns for vuln-lib 1.0.0, and the SHA-1 traces are printed
     * under unless a test sets another.
     */
    private static final String SHA1 = "5e1f0c3a9b7d2e4f6a8c0b1d3e5f7a9c2b4d6e8f";

    @TempDir
    Path tmp;

    /**
     * Set by writeApp; every test has to call it, or stopRegistry meets a null server.
     */
    private HttpServer registry;
    /** the SHA-1 the traces are printed under */
    private String sha1 = SHA1;

    @AfterEach
    void stopRegistry() {
        // The properties are system-wide, so they are cleared to keep them out of later tests in
        // the same JVM.
        registry.stop(0);
        System.clearProperty("npm.registry");
        System.clearProperty(BabelParser.TRANSPILER_PROPERTY);
        System.clearProperty(GraalBabelTranspiler.BABEL_STANDALONE_PROPERTY);
    }

    private void write(String path, String content) throws Exception {
        Path file = tmp.resolve("scan/app").resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void theStartPrintsTheTraceOfAnAppReachingTheVulnerableFunction() throws Exception {
        writeApp();
        // JS_FRONTEND traces the call from the main file; ROUGH also reports the required module calling the library
        for (String[] level : new String[][]{{"2", "1"}, {"1", "2"}}) {
            runMain(level[0], level[1]);
        }
    }

    /** the same JS_FRONTEND analysis with Babel's standalone build (.ci/run installs it) in the Graal JS engine */
    @Test
    void theGraalTranspilerTracesTheSameCall() throws Exception {
        writeApp();
        // Needs npm on the path; the trimmed output is the global module folder that holds Babel's
        // standalone build.
        Process npm = new ProcessBuilder("npm", "root", "-g").start();
        String npmRoot = new String(npm.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        System.setProperty(GraalBabelTranspiler.BABEL_STANDALONE_PROPERTY, npmRoot + "/@babel/standalone/babel.min.js");
        System.setProperty(BabelParser.TRANSPILER_PROPERTY, "graal");
        runMain("2", "1");
    }

    private void writeApp() throws Exception {
        // Port 0 takes any free port; the real one is read back once the server has started.
        registry = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Only the metadata of vuln-lib 1.0.0 is served, a JSON object whose dist.shasum is SHA1.
        registry.createContext("/vuln-lib/1.0.0", exchange -> {
            byte[] body = ("{\"dist\":{\"shasum\":\"" + SHA1 + "\"}}").getBytes(StandardCharsets.UTF_8);
            // The length must be sent before the body, and must equal it.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        registry.start();
        System.setProperty("npm.registry", "http://localhost:" + registry.getAddress().getPort() + "/");
        write("package.json", "{\"name\":\"app\",\"version\":\"1.0.0\",\"main\":\"index.js\",\"dependencies\":{\"vuln-lib\":\"1.0.0\"}}");
        // A lockfile of version 3: the "" entry is the root project, the node_modules entry the
        // installed library.
        write("package-lock.json", "{\"name\":\"app\",\"version\":\"1.0.0\",\"lockfileVersion\":3,\"packages\":{"
                + "\"\":{\"name\":\"app\",\"version\":\"1.0.0\",\"dependencies\":{\"vuln-lib\":\"1.0.0\"}},"
                + "\"node_modules/vuln-lib\":{\"version\":\"1.0.0\"}}}");
        write("index.js", "const helper = require('./src/helper');\nhelper.run(process.argv[2]);\n");
        write("src/helper.js", "const lib = require('vuln-lib');\nexports.run = function (input) {\n  return lib.merge({}, JSON.parse(input || '{}'));\n};\n");
        write("node_modules/vuln-lib/package.json", "{\"name\":\"vuln-lib\",\"version\":\"1.0.0\",\"main\":\"lib/index.js\"}");
        write("node_modules/vuln-lib/lib/index.js", "// merge\nfunction merge(target, source) {\n"
                + "  for (const key in source) {\n    target[key] = source[key];\n  }\n  return target;\n}\n"
                + "module.exports = { merge: merge };\n");
    }

    /**
     * traces is the expected count as text; with "0" the trace line must be absent, with any other
     * count present.
     */
    private String runMain(String level, String traces) throws Exception {
        Path config = tmp.resolve("agent.config");
        Files.write(config, String.join("\n", "wss.url=" + AgentServerStandIn.url(), "apiKey=org-key-1", "userKey=user-key-1",
                "productName=Js", "enableImpactAnalysis=true", "euaMode=" + level).getBytes(StandardCharsets.UTF_8));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config.toString(), "-d", tmp.resolve("scan").toString(),
                    "-appPath", tmp.resolve("scan/app/package.json").toString()}));
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed.contains(": " + traces + " trace(s) to vulnerable elements"), printed);
        // Checked against the field, so a test that changes sha1 changes the expected line too.
        assertEquals(!"0".equals(traces), printed.contains(sha1 + " CVE-2020-0001: lib/index.js:merge reached from "), printed);
        return printed;
    }

    /**
     * DEEP: the call graph from each application file that reaches the library's file; the path goes
     * through the required module's function to the lines of merge, each call with its line.
     */
    @Test
    void theDeepLevelTracesTheCallsToTheVulnerableFunctionLineByLine() throws Exception {
        writeApp();
        String printed = runMain("3", "2");
        assertTrue(printed.contains(SHA1 + " CVE-2020-0001: lib/index.js:merge reached from index.js"
                + " [node_modules/vuln-lib/lib/index.js:merge <- src/helper.js:run@3 <- index.js@2]"), printed);
        assertTrue(printed.contains(SHA1 + " CVE-2020-0001: lib/index.js:merge reached from src/helper.js:run"
                + " [node_modules/vuln-lib/lib/index.js:merge <- src/helper.js:run@3]"), printed);
    }

    /**
     * DEEP: the required module calls another function of the library, so the file graph reaches the
     * library's file but no call reaches merge.
     */
    @Test
    void theDeepLevelFindsNoPathWhenNoCallReachesTheVulnerableFunction() throws Exception {
        writeApp();
        // Rewritten after writeApp: the helper still requires the library but calls keys, not
        // merge.
        write("src/helper.js", "const lib = require('vuln-lib');\nexports.run = function (input) {\n  return lib.keys(input);\n};\n");
        // The file graph still reaches the library at ROUGH, while DEEP finds no call to merge.
        runMain("1", "2");
        runMain("3", "0");
    }

    /**
     * No registry answers, so the server knows vuln-lib by the SHA-1 of its name and version (additionalSha1).
     * JS_FRONTEND follows merge taken from a destructured require into a function; DEEP also follows
     * Babel's (0, _m.f)() of an ES import in a TypeScript file, require('x').f(), a re-export and a
     * required .ts file, past a file whose call graph can't be built (a regular expression Babel rejects).
     */
    @Test
    void withoutARegistryTheLevelsFollowEachFormOfCall() throws Exception {
        writeApp();
        // Overrides the address writeApp set, to a port where no registry answers.
        System.setProperty("npm.registry", "http://localhost:9/");
        sha1 = "a3b4d763c7d44069afb0ee6661753049f757ae70";
        write("index.js", "const helper = require('./src/helper');\nhelper.run(process.argv[2]);\n"
                + "exports.viaUtil = function (input) {\n  return require('./src/util').run(input);\n};\n"
                + "exports.viaWidget = function (input) {\n  return require('./src/widget').copy(input);\n};\n");
        write("src/helper.js", "const {merge} = require('vuln-lib');\nexports.run = function (input) {\n  return merge({}, JSON.parse(input || '{}'));\n};\n");
        write("src/util.js", "module.exports = require('./helper');\n");
        write("src/widget.ts", "import {merge} from 'vuln-lib';\nexport function copy(input: object) {\n  return merge({}, input);\n}\n");
        // The file requires the library, so it is in the file graph, yet Babel can't parse its
        // regular expression.
        write("src/broken.js", "require('vuln-lib');\nconst word = /\\p{Unknown}/u;\n");
        runMain("2", "1");
        // Five traces at DEEP, against one at JS_FRONTEND, from the same files.
        String printed = runMain("3", "5");
        assertTrue(printed.contains("merge <- src/helper.js:run@3 <- index.js:viaUtil@4]"), printed);
        assertTrue(printed.contains("merge <- src/widget.ts:copy@3 <- index.js:viaWidget@7]"), printed);
    }
}
