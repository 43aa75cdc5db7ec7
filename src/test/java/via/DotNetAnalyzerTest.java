package via;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.VulnerableEntity;

import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;

/**
 * The .NET analysis through the stand-in of the C# parser tool (stubs/dotnet, run by node).
 */
class DotNetAnalyzerTest {

    private static final String SHA1 = "89abcdef0123456789abcdef0123456789abcdef";

    @TempDir
    Path app;
    @TempDir
    Path tool;

    @BeforeEach
    void useStandIn() {
        System.setProperty(ParserConfig.DOTNET_PROPERTY, Paths.get("stubs/dotnet/dotnet").toAbsolutePath().toString());
        System.setProperty(DotNetAnalyzer.PARSER_PROPERTY, tool.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty(ParserConfig.DOTNET_PROPERTY);
        System.clearProperty(DotNetAnalyzer.PARSER_PROPERTY);
    }

    private void write(String path, String text) throws IOException {
        Files.write(app.resolve(path), text.getBytes(StandardCharsets.UTF_8));
    }

    private DotNetAnalyzer analyze(String helperCall) throws IOException {
        write("Program.cs", "namespace App {\n"
                + "  public class Program {\n"
                + "    public static void Main(string[] args) {\n"
                + "      var helper = new Helper();\n"
                + "      helper.Load(args[0]);\n"
                + "    }\n"
                + "  }\n"
                + "}\n");
        write("Helper.cs", "using Newtonsoft.Json;\n"
                + "namespace App {\n"
                + "  public class Helper {\n"
                + "    public object Load(string text) {\n"
                + "      return " + helperCall + "(text);\n"
                + "    }\n"
                + "  }\n"
                + "}\n");
        AnalysisLibVulnerability vulnerability = new AnalysisLibVulnerability(SHA1, "Newtonsoft.Json", "9.0.1");
        vulnerability.setVulnerabilityAndCheckAllowList("CVE-2024-0002");
        vulnerability.addElement(new VulnerableElement(new VulnerableEntity("Newtonsoft.Json.JsonConvert:DeserializeObject", 0, 0), "CVE-2024-0002"));
        AnalysisVulnerabilityElements elements = new AnalysisVulnerabilityElements();
        elements.getSha1ToElements().put(SHA1, new ArrayList<>(Collections.singleton(vulnerability)));
        DotNetAnalyzer analyzer = new DotNetAnalyzer(new AnalysisSettings("dotnet", AnalysisLevel.ROUGH, null));
        analyzer.analyze(app, elements);
        return analyzer;
    }

    @Test
    void aCallFromMainReachesTheVulnerableMethod() throws IOException {
        DotNetAnalyzer analyzer = analyze("JsonConvert.DeserializeObject");

        AnalysisVulnerableElement reached = analyzer.getGlobalResult().getSha1ToVulnerableElements().get(SHA1).iterator().next();
        assertEquals("Newtonsoft.Json.JsonConvert:DeserializeObject", reached.getElement());
        List<AnalysisCodeInvocation> calls = reached.getVulnerableTraces().iterator().next().getCodeInvocations();
        assertEquals(3, calls.size(), calls.toString());
        assertEquals("Helper.cs.Helper.Load", calls.get(1).getMethodName());
        assertEquals(5, calls.get(1).getLineNumber());
        assertEquals("Program.cs.Program.Main", calls.get(2).getMethodName());
        assertEquals(5, calls.get(2).getLineNumber());
    }

    @Test
    void anotherMethodOfTheLibraryReachesNothing() throws IOException {
        DotNetAnalyzer analyzer = analyze("JsonConvert.SerializeObject");

        assertTrue(analyzer.getGlobalResult().getSha1ToVulnerableElements().isEmpty());
    }

    @Test
    void aSourceTheToolCannotParseFailsTheAnalysis() throws IOException {
        write("Broken.cs", "namespace App { public class Broken { void Main() { }\n");
        AnalysisVulnerabilityElements elements = new AnalysisVulnerabilityElements();
        elements.getSha1ToElements().put(SHA1, new ArrayList<>(Collections.singleton(new AnalysisLibVulnerability(SHA1, "x", "1"))));
        DotNetAnalyzer analyzer = new DotNetAnalyzer(new AnalysisSettings("dotnet", AnalysisLevel.ROUGH, null));

        RuntimeException failure = assertThrows(RuntimeException.class, () -> analyzer.analyze(app, elements));
        assertTrue(String.valueOf(failure.getMessage()).contains("unbalanced braces"), failure.getMessage());
    }
}
