/*
 * Writes a small Node application that depends on vuln-lib into a temporary folder and runs
 * JsFrontendAnalyzer over it. An anonymous ServerSender returns an answer built in memory that
 * marks merge in vuln-lib's lib/index.js as vulnerable under one CVE. The tests check whether the
 * analyzer reports a call path from the main file to merge, and how the JavaScript parser fails on
 * files it cannot handle. writeApp or write must run before analyze, since the analyzer reads the
 * application from the folder given under APP_PATH.
 */
package via;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.VulnerableEntity;
import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.analysis.server.ServerSender;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;

/**
 * The JS_FRONTEND level on small applications whose dependency vuln-lib has a vulnerable function
 * merge: Babel and Closure parse them (node and the Babel packages that .ci/run installs), the
 * engine follows their calls.
 */
class JsFrontendAnalyzerTest {

    /**
     * Ties the dependency to its vulnerability: the DependencyInfo, the server answer and the
     * global result read back in the tests all use it as their key.
     */
    private static final String SHA1 = "0123456789abcdef0123456789abcdef01234567";

    @TempDir
    Path app;

    private void write(String path, String text) throws IOException {
        Path file = app.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private void writeApp(String helperCall) throws IOException {
        write("package.json", "{ \"name\": \"app\", \"version\": \"1.0.0\", \"main\": \"src/main.js\","
                + " \"dependencies\": { \"vuln-lib\": \"1.0.0\" } }");
        write("src/main.js", "import { Store } from './store';\n"
                + "const store = new Store();\n"
                + "const helper = require('./helper');\n"
                + "const input = { name: process.argv[2] };\n"
                + "helper.save(input);\n");
        write("src/store.js", "export class Store { put(x) { return x; } }\n");
        write("src/helper.js", "const lib = require('vuln-lib');\n"
                + "function save(data) {\n"
                + "  const copy = " + helperCall + ";\n"
                + "  return copy;\n"
                + "}\n"
                + "module.exports.save = save;\n");
        write("node_modules/vuln-lib/package.json", "{ \"name\": \"vuln-lib\", \"version\": \"1.0.0\", \"main\": \"lib/index.js\" }");
        write("node_modules/vuln-lib/lib/index.js", "function merge(target, source) {\n"
                + "  Object.keys(source).forEach(function (k) { target[k] = source[k]; });\n"
                + "  return target;\n"
                + "}\n"
                + "function clone(source) { return JSON.parse(JSON.stringify(source)); }\n"
                + "module.exports = { merge: merge, clone: clone };\n");
    }

    /**
     * Gives the analyzer one dependency, the app folder under APP_PATH and a ServerSender that
     * ignores the dependencies it receives and returns the prepared answer. The returned
     * collection holds the analyzer's result lines, which the tests count.
     */
    private Collection<String> analyze(JsFrontendAnalyzer analyzer) {
        DependencyInfo lib = new DependencyInfo(null, "vuln-lib", "1.0.0");
        lib.setSha1(SHA1);
        AnalysisLibVulnerability vulnerability = new AnalysisLibVulnerability(SHA1, "vuln-lib", "1.0.0");
        vulnerability.setVulnerabilityAndCheckAllowList("CVE-2024-0001");
        vulnerability.addElement(new VulnerableElement(new VulnerableEntity("lib/index.js:merge", 1, 4), "CVE-2024-0001"));
        AnalysisVulnerabilityElements elements = new AnalysisVulnerabilityElements();
        elements.getSha1ToElements().put(SHA1, new ArrayList<>(Collections.singleton(vulnerability)));
        ServerSender<AnalysisVulnerabilityElements> server = new ServerSender<AnalysisVulnerabilityElements>() {
            @Override
            public AnalysisVulnerabilityElements send(Collection<DependencyInfo> dependencies) {
                return elements;
            }
        };
        return analyzer.runAnalysis(server, Collections.singletonList(lib), Map.of(JsFrontendAnalyzer.APP_PATH, app.toString()));
    }

    @Test
    void reachesTheVulnerableFunctionThroughARequiredModuleAndAMethodCall() throws IOException {
        // lib.merge is called inside save, so the path from main.js through helper.save to merge
        // exists.
        writeApp("lib.merge({}, data)");
        JsFrontendAnalyzer analyzer = new JsFrontendAnalyzer(new AnalysisSettings("javascript", AnalysisLevel.JS_FRONTEND, null));

        Collection<String> lines = analyze(analyzer);

        assertEquals(1, lines.size(), lines.toString());
        Collection<AnalysisVulnerableElement> reached = analyzer.getGlobalResult().getSha1ToVulnerableElements().get(SHA1);
        assertEquals(1, reached.size());
        AnalysisVulnerableElement element = reached.iterator().next();
        assertEquals("lib/index.js:merge", element.getElement());
        AnalysisVulnerabilityTrace trace = element.getVulnerableTraces().iterator().next();
        assertEquals("CVE-2024-0001", trace.getVulnerability());
        List<AnalysisCodeInvocation> calls = trace.getCodeInvocations();
        // the vulnerable function, the application function that calls it, the main file
        assertEquals(3, calls.size(), calls.toString());
        assertEquals(InvocationType.EXTENSION, calls.get(0).getInvocationType());
        assertTrue(calls.get(0).getFilePath().endsWith("lib/index.js"));
        assertEquals("helper.js.save", calls.get(1).getMethodName());
        assertEquals(InvocationType.APPLICATION, calls.get(1).getInvocationType());
        assertEquals(3, calls.get(1).getLineNumber());
        assertTrue(calls.get(2).getFilePath().endsWith("main.js"));
        assertEquals(5, calls.get(2).getLineNumber());
    }

    @Test
    void anotherFunctionOfTheLibraryReachesNothing() throws IOException {
        // clone comes from the same library but is not the element named vulnerable, so no line is
        // produced and the global result stays empty.
        writeApp("lib.clone(data)");
        JsFrontendAnalyzer analyzer = new JsFrontendAnalyzer(new AnalysisSettings("javascript", AnalysisLevel.JS_FRONTEND, null));

        Collection<String> lines = analyze(analyzer);

        assertTrue(lines.isEmpty(), lines.toString());
        assertTrue(analyzer.getGlobalResult().getSha1ToVulnerableElements().isEmpty());
    }

    @Test
    void aFileBabelCannotParseIsASyntaxFailure() throws IOException {
        // A function declaration without a name and with an unclosed parameter list is invalid
        // syntax. The SyntaxFailure message must end with the file's path.
        write("broken.js", "function (a, {\n");
        LanguageParser parser = LanguageParser.reload(Language2.JavaScript);

        SyntaxFailure failure = assertThrows(SyntaxFailure.class, () -> parser.parse(app.resolve("broken.js").toString()));
        assertTrue(failure.getMessage().endsWith("broken.js"), failure.getMessage());
    }

    @Test
    void aFileWithCodeTheEngineCannotReadFailsItsParse() throws IOException {
        // with is valid sloppy-mode JavaScript, so this file fails on the engine's token check and
        // not as a syntax error; the message names WITH.
        write("legacy.js", "var o = { a: 1 };\nwith (o) { a = 2; }\n");
        LanguageParser parser = LanguageParser.reload(Language2.JavaScript);

        RuntimeException failure = assertThrows(RuntimeException.class, () -> parser.parse(app.resolve("legacy.js").toString()));
        // String.valueOf turns a null message into "null", so the check fails as an assertion
        // instead of a NullPointerException.
        assertTrue(String.valueOf(failure.getMessage()).contains("unsupported tokens: [WITH]"), failure.getMessage());
    }

    @Test
    void anApplicationWithoutMainFileIsRefused() {
        // Nothing was written to the app folder, so there is no package.json to name a main file,
        // and mainFile throws ViaException.
        assertThrows(ViaException.class, () -> JsFrontendAnalyzer.mainFile(app));
    }

    @Test
    void aRequireNestedTwoBlocksDeepOfAFolderWhoseMainIsItselfIsFollowed() throws IOException {
        // writeApp("data") gives a helper that calls nothing; helper.js is then rewritten so that
        // require and the merge call sit inside two nested ifs.
        writeApp("data");
        write("src/helper.js", "function save(data) {\n"
                + "  if (data) {\n"
                + "    if (data.name) {\n"
                + "      const lib = require('vuln-lib/lib');\n"
                + "      lib.merge({}, data);\n"
                + "    }\n"
                + "  }\n"
                + "}\n"
                + "module.exports.save = save;\n");
        // vuln-lib/lib gets its own package.json whose main is ".", so require('vuln-lib/lib')
        // resolves to that folder's index.js, and the call to merge is followed.
        write("node_modules/vuln-lib/lib/package.json", "{ \"main\": \".\" }");
        JsFrontendAnalyzer analyzer = new JsFrontendAnalyzer(new AnalysisSettings("javascript", AnalysisLevel.JS_FRONTEND, null));

        Collection<String> lines = analyze(analyzer);

        assertEquals(1, lines.size(), lines.toString());
    }
}
