/*
 * Checks two parts of the .NET analysis: that a parse failure from the external C# parser tool
 * stops the analysis with an error, and that DotNetParser links a class to a base class declared
 * in the same file. Each test gets new temporary directories for the application and the tool.
 * useStandIn points the dotnet executable property and the parser directory property at them
 * before each test, and clear removes both afterwards so later tests in the same JVM do not
 * inherit them.
 */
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;

/**
 * The error path of the .NET analysis through the stand-in of the C# parser tool (stubs/dotnet, run by
 * node), and DotNetParser's linking of base classes; the start's runs are in
 * org.lorlerix.fs.DotNetImpactAnalysisTest.
 */
class DotNetAnalyzerTest {

    /**
     * A fixed 40-hex-digit key shared by the elements map and the library vulnerability entry, so
     * the analyzer sees exactly one library with one vulnerability to look for.
     */
    private static final String SHA1 = "89abcdef0123456789abcdef0123456789abcdef";

    @TempDir
    Path app;
    @TempDir
    Path tool;

    @BeforeEach
    void useStandIn() {
        // Paths.get resolves against the working directory, so the script is only found when the
        // tests run from the project root.
        System.setProperty(ParserConfig.DOTNET_PROPERTY, Paths.get("stubs/dotnet/dotnet").toAbsolutePath().toString());
        System.setProperty(DotNetAnalyzer.PARSER_PROPERTY, tool.toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty(ParserConfig.DOTNET_PROPERTY);
        System.clearProperty(DotNetAnalyzer.PARSER_PROPERTY);
    }

    @Test
    void aSourceTheToolCannotParseFailsTheAnalysis() throws IOException {
        // Neither the class nor the namespace brace is closed, so the tool rejects the file and
        // analyze must surface that as a RuntimeException.
        Files.write(app.resolve("Broken.cs"), "namespace App { public class Broken { void Main() { }\n".getBytes(StandardCharsets.UTF_8));
        AnalysisVulnerabilityElements elements = new AnalysisVulnerabilityElements();
        elements.getSha1ToElements().put(SHA1, new ArrayList<>(Collections.singleton(new AnalysisLibVulnerability(SHA1, "x", "1"))));
        DotNetAnalyzer analyzer = new DotNetAnalyzer(new AnalysisSettings("dotnet", AnalysisLevel.ROUGH, null));

        RuntimeException failure = assertThrows(RuntimeException.class, () -> analyzer.analyze(app, elements));
        // String.valueOf turns a null message into "null" instead of throwing, so a missing
        // message fails the assertion and is not reported as an error; the message is also given
        // as the failure text.
        assertTrue(String.valueOf(failure.getMessage()).contains("unbalanced braces"), failure.getMessage());
    }

    @Test
    void aBaseClassOfTheSameFileIsLinked() throws IOException {
        // the tool here copies its input, a tree of "class Derived : Base", to its output
        Path source = Files.write(app.resolve("Derived.cs"), ("{\"expressions\": [{\"node_type\": \"CLASS\", \"name\": \"Base\"},"
                + " {\"node_type\": \"CLASS\", \"name\": \"Derived\", \"superclass_expressions\": [{\"node_type\": \"IDENTIFIER\", \"text\": \"Base\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The script copies its third argument to its fifth, so the parser reads back the JSON
        // written above as its output, whatever DotNetParser passes in those positions.
        Path copy = Files.write(tool.resolve("copy"), "#!/bin/sh\ncp \"$3\" \"$5\"\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(copy.toFile().setExecutable(true));
        // Replaces the executable set in useStandIn for this test only; clear removes it
        // afterwards.
        System.setProperty(ParserConfig.DOTNET_PROPERTY, copy.toString());
        DotNetParser parser = new DotNetParser(tool.toFile(), message -> { });
        parser.reset();

        DirectoryNode file = parser.parse(source.toString());
        // The parent set must hold the node that findClass returns for Base, so the identifier
        // text Base has to resolve to that class in the same file.
        assertEquals(Collections.singleton(file.findClass("Base")), file.findClass("Derived").getParentClasses());
    }
}
