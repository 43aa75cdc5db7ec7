/*
 * Runs Main end to end on a generated .NET application and checks the printed reachability traces
 * to a vulnerable method of Newtonsoft.Json. Each test calls runMain, which writes a project file,
 * a project.assets.json naming the package and its folder, the package file and two C# sources
 * under the temporary folder. It then runs Main with a config pointing at the server of
 * AgentServerStandIn and returns what Main printed to stdout. System properties set before each
 * test point the analysis at the parser script under stubs/dotnet and at the temporary folder, and
 * are cleared after it. The tests vary the method Main calls and the JsonConvert class that Reader
 * sees, and count the printed traces.
 */
package org.lorlerix.fs;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.StatusCode;
import via.DotNetAnalyzer;
import via.ParserConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The .NET reachability analysis from the start: a NuGet project (its obj/project.assets.json) whose
 * Newtonsoft.Json package the stand-in server (stubs/agent-server/data.json) knows a vulnerable method
 * of, its C# sources parsed through the stand-in of the C# parser tool (stubs/dotnet/dotnet).
 */
class DotNetImpactAnalysisTest {
    /**
     * The hash expected at the start of each printed trace line, compared as text only.
     */
    private static final String SHA1 = "33184a5861e45b3f096cee9d2e2b8c00cf22074b";

    @TempDir
    Path tmp;

    @BeforeEach
    void useStandIn() {
        // Made absolute so the script path does not depend on the working directory at the time it
        // is run.
        System.setProperty(ParserConfig.DOTNET_PROPERTY, Paths.get("stubs/dotnet/dotnet").toAbsolutePath().toString());
        // Points the analyser's parser property at this test's own temporary folder.
        System.setProperty(DotNetAnalyzer.PARSER_PROPERTY, tmp.toString());
    }

    @AfterEach
    void clear() {
        // Cleared so no later test in the same JVM runs with these paths.
        System.clearProperty(ParserConfig.DOTNET_PROPERTY);
        System.clearProperty(DotNetAnalyzer.PARSER_PROPERTY);
    }

    /**
     * Parent folders are created first, since paths such as scan/app/obj are nested and new in
     * each test.
     */
    private void write(String path, String content) throws Exception {
        Path file = tmp.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    /** runs the start on an application whose Main calls the method named; Reader.Read calls the vulnerable method twice, by its class and fully qualified */
    private String runMain(String calledByMain) throws Exception {
        write("scan/app/App.csproj", "<Project Sdk=\"Microsoft.NET.Sdk\">\n  <ItemGroup>\n"
                + "    <PackageReference Include=\"Newtonsoft.Json\" Version=\"9.0.1\" />\n  </ItemGroup>\n</Project>\n");
        // packageFolders holds the absolute packages folder with a trailing slash; the library
        // path newtonsoft.json/9.0.1 under it is where the nupkg is written below.
        write("scan/app/obj/project.assets.json", "{\"version\": 3,\n"
                + " \"targets\": {\"net6.0\": {\"Newtonsoft.Json/9.0.1\": {\"type\": \"package\","
                + " \"compile\": {\"lib/netstandard1.0/Newtonsoft.Json.dll\": {}}}}},\n"
                + " \"libraries\": {\"Newtonsoft.Json/9.0.1\": {\"type\": \"package\", \"path\": \"newtonsoft.json/9.0.1\","
                + " \"files\": [\"newtonsoft.json.9.0.1.nupkg.sha512\", \"lib/netstandard1.0/Newtonsoft.Json.dll\"]}},\n"
                + " \"packageFolders\": {\"" + tmp.resolve("packages") + "/\": {}},\n"
                + " \"project\": {\"version\": \"1.0.0\"}}");
        // The nupkg is named by package id and version inside the folder of that version.
        write("packages/newtonsoft.json/9.0.1/newtonsoft.json.9.0.1.nupkg", "newtonsoft.json 9.0.1 nupkg");
        write("scan/app/Program.cs", "namespace App {\n"
                + "  public class Program {\n"
                + "    public static void Main(string[] args) {\n"
                + "      var reader = new Reader();\n"
                + "      reader." + calledByMain + "(args[0]);\n"
                + "    }\n"
                + "  }\n"
                + "}\n");
        write("scan/app/Reader.cs", "using Newtonsoft.Json;\n"
                + "namespace App {\n"
                + "  /* reads\n     JSON */\n"
                + "  public class Reader {\n"
                + "    public object Read(string text) {\n"
                + "      var value = JsonConvert.DeserializeObject(text);\n"
                + "      return value ?? Newtonsoft.Json.JsonConvert.DeserializeObject(text);\n"
                + "    }\n"
                + "    public string Write(object value) {\n"
                + "      return JsonConvert.SerializeObject(value);\n"
                + "    }\n"
                + "  }\n"
                + "}\n");
        Path config = tmp.resolve("agent.config");
        Files.write(config, String.join("\n", "wss.url=" + AgentServerStandIn.url(), "apiKey=org-key-1", "userKey=user-key-1",
                "productName=DotNet", "nuget.resolveDependencies=true", "enableImpactAnalysis=true").getBytes(StandardCharsets.UTF_8));
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Main prints its results to stdout, so stdout is swapped for a buffer and restored in
        // finally, even when the assertion fails.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // -appPath names the .csproj as the application whose sources are traced against the
            // dependencies found under -d.
            assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config.toString(), "-d", tmp.resolve("scan").toString(),
                    "-appPath", tmp.resolve("scan/app/App.csproj").toString()}));
        } finally {
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }

    @Test
    void theStartPrintsTheTraceOfAMainReachingTheVulnerableMethod() throws Exception {
        String printed = runMain("Read");

        assertTrue(printed.contains(": 2 trace(s) to vulnerable elements"), printed);
        assertTrue(printed.contains(SHA1 + " CVE-2020-0001: Newtonsoft.Json.JsonConvert:DeserializeObject reached from Program.cs.Program.Main"), printed);
        // the lines of the calls, counted after the comment
        assertTrue(printed.contains("DeserializeObject <- Reader.cs.Reader.Read@7 <- Program.cs.Program.Main@5]"), printed);
    }

    @Test
    void aCallOfTheApplicationsOwnClassOrOfAnotherNamespaceIsNotTheLibrarys() throws Exception {
        // Reader's unqualified JsonConvert is the application's; the one it calls is of another namespace
        write("scan/app/JsonConvert.cs", "namespace App {\n  public class JsonConvert {\n    public static object DeserializeObject(string text) {\n"
                + "      return Other.Json.JsonConvert.DeserializeObject(text);\n    }\n  }\n}\n");
        String printed = runMain("Read");

        assertTrue(printed.contains(": 1 trace(s) to vulnerable elements"), printed);
        assertTrue(printed.contains("DeserializeObject <- Reader.cs.Reader.Read@8 <- "), printed);
    }

    @Test
    void aVulnerableCallInAMethodThatMainDoesNotReachGivesNoTrace() throws Exception {
        // Main now calls Write, which uses only SerializeObject, and Read is called from nowhere,
        // so no trace is printed.
        String printed = runMain("Write");

        assertTrue(printed.contains(": 0 trace(s) to vulnerable elements"), printed);
        assertFalse(printed.contains("DeserializeObject reached from"), printed);
    }
}
