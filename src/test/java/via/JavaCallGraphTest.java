package via;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.api.model.VulnerableEntity;
import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * The precise Java levels on a small application and its dependency jar, both compiled here: the
 * application calls the dependency's vulnerable method com.lib.Parser:unsafe through the interface
 * Handler. Main makes a ParsingHandler (which reaches it), Safe makes a SafeHandler (which does not);
 * the class graph alone cannot tell the two apart.
 */
class JavaCallGraphTest {

    private static final String SHA1 = "0123456789abcdef0123456789abcdef01234567";

    @TempDir
    static Path dir;
    static String scopeFile;

    private static void write(Path root, String path, String text) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void compile(Path sources, Path out, String classPath) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> args = new ArrayList<>(List.of("-d", out.toString(), "-cp", classPath));
        try (Stream<Path> files = Files.walk(sources)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
        }
        assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
    }

    @BeforeAll
    static void buildApplication() throws IOException {
        Path lib = dir.resolve("lib-src");
        write(lib, "com/lib/Parser.java", "package com.lib;\n"
                + "public class Parser {\n"
                + "    public static int parse(int s) { return unsafe(s); }\n"
                + "    static int unsafe(int s) { return s + 1; }\n"
                + "    public static int safe(int s) { return s; }\n"
                + "}\n");
        Path libClasses = dir.resolve("lib-classes");
        compile(lib, libClasses, "");
        Path jar = dir.resolve("lib.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(libClasses)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                out.putNextEntry(new JarEntry(libClasses.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
        }
        Path app = dir.resolve("app-src");
        write(app, "com/app/Handler.java", "package com.app;\npublic interface Handler { int handle(int s); }\n");
        write(app, "com/app/ParsingHandler.java", "package com.app;\n"
                + "public class ParsingHandler implements Handler { public int handle(int s) { return com.lib.Parser.parse(s); } }\n");
        write(app, "com/app/SafeHandler.java", "package com.app;\n"
                + "public class SafeHandler implements Handler { public int handle(int s) { return com.lib.Parser.safe(s); } }\n");
        write(app, "com/app/Main.java", "package com.app;\n"
                + "public class Main {\n"
                + "    public int run(int s) {\n"
                + "        Handler h = new ParsingHandler();\n"
                + "        return h.handle(s);\n"
                + "    }\n"
                + "}\n");
        write(app, "com/app/Safe.java", "package com.app;\n"
                + "public class Safe {\n"
                + "    public int run(int s) {\n"
                + "        Handler h = new SafeHandler();\n"
                + "        return h.handle(s);\n"
                + "    }\n"
                + "}\n");
        Path appClasses = dir.resolve("app-classes");
        compile(app, appClasses, jar.toString());
        scopeFile = dir.resolve("scope.txt").toString();
        CallGraphExporter.writeClasspath(jar.toString(), appClasses.toString(), scopeFile, Collections.singleton(jar.toString()));
    }

    private static AnalysisLibVulnerability vulnerability() {
        AnalysisLibVulnerability vulnerability = new AnalysisLibVulnerability(SHA1, "lib", "1.0");
        vulnerability.setVulnerabilityAndCheckAllowList("CVE-2024-0001");
        vulnerability.addElement(new VulnerableElement(new VulnerableEntity("com.lib.Parser:unsafe", -1, -1), "CVE-2024-0001"));
        return vulnerability;
    }

    private static List<List<String>> traces(GlobalAnalysisResult result) {
        List<List<String>> traces = new ArrayList<>();
        for (Collection<AnalysisVulnerableElement> elements : result.getSha1ToVulnerableElements().values()) {
            for (AnalysisVulnerableElement element : elements) {
                element.getVulnerableTraces().forEach(trace -> traces.add(trace.getCodeInvocations().stream()
                        .map(AnalysisCodeInvocation::getMethodName).collect(Collectors.toList())));
            }
        }
        return traces;
    }

    private static List<String> reaching(String entryClass) {
        return List.of("com.lib.Parser:unsafe", "com.lib.Parser:parse", "com.app.ParsingHandler:handle", entryClass + ":run");
    }

    @Test
    void deepFollowsTheObjectsTheEntryMakes() {
        AnalysisMetadata metadata = new AnalysisMetadata();
        EntryPointLoader loader = new EntryPointLoader(false, false, metadata);
        loader.loadClassHierarchy(scopeFile);

        CallGraph main = loader.loadEntryPoints("com.app.Main", new File(scopeFile));
        GlobalAnalysisResult result = new TraceResultBuilder(new HashMap<>()).build(main, vulnerability());
        assertEquals(List.of(reaching("com.app.Main")), traces(result));
        List<AnalysisCodeInvocation> invocations = result.getSha1ToVulnerableElements().get(SHA1).iterator().next()
                .getVulnerableTraces().iterator().next().getCodeInvocations();
        assertEquals(InvocationType.EXTENSION, invocations.get(0).getInvocationType());
        assertEquals(InvocationType.APPLICATION, invocations.get(3).getInvocationType());
        assertEquals(5, invocations.get(3).getLineNumber());

        // Safe's handler is a SafeHandler, so its virtual call never reaches ParsingHandler.
        CallGraph safe = loader.loadEntryPoints("com.app.Safe", new File(scopeFile));
        assertTrue(traces(new TraceResultBuilder(new HashMap<>()).build(safe, vulnerability())).isEmpty());
    }

    @Test
    void javaTypeFollowsEveryImplementation() {
        EntryPointLoader loader = new EntryPointLoader(false, false, new AnalysisMetadata());
        ClassRepository hierarchy = loader.loadClassHierarchy(scopeFile);
        Set<CallGraphNode> entries = CallGraphUtils.getImplementors("com.app.Safe", hierarchy).stream()
                .map(CallGraphUtils::toEdgeTarget).collect(Collectors.toSet());

        ViaCallGraph graph = new CallGraphBuilder2().buildCallGraph(entries, hierarchy);
        GlobalAnalysisResult result = new TraceResultBuilder(new HashMap<>()).build(new CallGraphView(graph, graph), vulnerability());
        assertEquals(List.of(reaching("com.app.Safe")), traces(result));
    }

    @Test
    void callGraphIsWrittenAsDotInDebugMode() throws IOException {
        EntryPointLoader loader = new EntryPointLoader(false, false, new AnalysisMetadata());
        loader.loadClassHierarchy(scopeFile);
        CallGraph graph = loader.loadEntryPoints("com.app.Main", new File(scopeFile));
        AnalysisSettings settings = new AnalysisSettings("java", AnalysisLevel.DEEP, new IntValue(0));
        settings.outputDirectory = dir.resolve("out").toString();
        Files.createDirectories(dir.resolve("out"));

        CallGraphExporter.writeCallGraph(vulnerability(), "com.app.Main", graph, settings);
        assertFalse(Files.exists(dir.resolve("out/call_graph_CVE-2024-0001_com.app.Main .dot")));

        settings.debug = true;
        CallGraphExporter.writeCallGraph(vulnerability(), "com.app.Main", graph, settings);
        String dot = new String(Files.readAllBytes(dir.resolve("out/call_graph_CVE-2024-0001_com.app.Main .dot")), StandardCharsets.UTF_8);
        assertTrue(dot.contains("com/app/ParsingHandler, handle(I)I > Context: Everywhere\" -> \"Node: < Extension, Lcom/lib/Parser, parse(I)I"), dot);
        assertFalse(dot.contains("Primordial"), dot);
    }

    @Test
    void entryClassOutsideTheScopeFails() {
        AnalysisMetadata metadata = new AnalysisMetadata();
        EntryPointLoader loader = new EntryPointLoader(false, false, metadata);
        loader.loadClassHierarchy(scopeFile);
        AnalysisException2 e = assertThrows(AnalysisException2.class, () -> loader.loadEntryPoints("com.app.Missing", new File(scopeFile)));
        assertEquals("Failed to load entry class: com.app.Missing", e.getMessage());

        assertThrows(IllegalArgumentException.class, () -> new EntryPointLoader().loadClassHierarchy(dir.resolve("no-scope.txt").toString()));
    }
}
