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
import java.util.List;
import java.util.Map;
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
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.VulnerableEntity;
import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.analysis.server.ServerSender;
import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * The precise Java levels on a small application and its dependency jar, both compiled here: the
 * application calls the dependency's vulnerable method com.lib.Parser:unsafe through the interface
 * Handler. Main makes a ParsingHandler (which reaches it), Safe makes a SafeHandler (which does not);
 * the class graph alone cannot tell the two apart. The classes are compiled for Java 8, since newer
 * class files drop DEEP to ROUGH.
 */
class JavaCallGraphTest {

    private static final String SHA1 = "0123456789abcdef0123456789abcdef01234567";

    @TempDir
    static Path dir;
    static String scopeFile;
    static String appJar;

    private static void write(Path root, String path, String text) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void compile(Path sources, Path out, String classPath) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        List<String> args = new ArrayList<>(List.of("--release", "8", "-d", out.toString(), "-cp", classPath));
        try (Stream<Path> files = Files.walk(sources)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
        }
        assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
    }

    private static void jar(Path classes, Path jar) throws IOException {
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
        }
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
        jar(libClasses, jar);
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
        appJar = dir.resolve("app.jar").toString();
        jar(appClasses, Path.of(appJar));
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

    private static JavaArchiveAnalyzer analyze(AnalysisLevel level, boolean debug, String appJar) {
        DependencyInfo lib = new DependencyInfo("com.lib", "lib", "1.0");
        lib.setSha1(SHA1);
        lib.setSystemPath(dir.resolve("lib.jar").toString());
        lib.setFilename("lib.jar");
        AnalysisVulnerabilityElements elements = new AnalysisVulnerabilityElements();
        elements.getSha1ToElements().put(SHA1, new ArrayList<>(Collections.singleton(vulnerability())));
        AnalysisSettings settings = new AnalysisSettings("java", level, new IntValue(level.level));
        settings.outputDirectory = dir.resolve("out-" + level).toString();
        settings.debug = debug;
        JavaArchiveAnalyzer analyzer = new JavaArchiveAnalyzer(settings);
        ServerSender<AnalysisVulnerabilityElements> server = new ServerSender<AnalysisVulnerabilityElements>() {
            @Override
            public AnalysisVulnerabilityElements send(Collection<DependencyInfo> dependencies) {
                return elements;
            }
        };
        analyzer.runAnalysis(server, Collections.singletonList(lib), Map.of(BaseAnalyzer.APP_PATH, appJar));
        return analyzer;
    }

    private static List<String> endingIn(List<List<String>> traces, String entry) {
        return traces.stream().filter(t -> t.get(t.size() - 1).equals(entry)).findFirst().orElse(null);
    }

    @Test
    void deepReachesOnlyThroughTheHandlerTheEntryMakes() throws IOException {
        List<List<String>> traces = traces(analyze(AnalysisLevel.DEEP, true, appJar).getGlobalResult());

        List<String> main = endingIn(traces, "com.app.Main:run");
        assertEquals(List.of("com.lib.Parser:parse", "com.app.ParsingHandler:handle", "com.app.Main:run"), main.subList(1, 4), traces.toString());
        assertTrue(main.get(0).startsWith("com.lib.Parser:unsafe"), main.get(0));
        // Safe's handler is a SafeHandler, so its virtual call never reaches ParsingHandler.
        assertEquals(null, endingIn(traces, "com.app.Safe:run"), traces.toString());

        // debug mode writes each entry class's call graph, without the JDK's nodes
        String dot = new String(Files.readAllBytes(dir.resolve("out-DEEP/call_graph_CVE-2024-0001_com.app.Main .dot")), StandardCharsets.UTF_8);
        assertTrue(dot.contains("com/app/ParsingHandler, handle(I)I > Context: Everywhere\" -> \"Node: < Extension, Lcom/lib/Parser, parse(I)I"), dot);
        assertFalse(dot.contains("Primordial"), dot);
    }

    @Test
    void javaTypeBuildsTheGraphOfTheClassesThatUseTheLibrary() {
        List<List<String>> traces = traces(analyze(AnalysisLevel.JAVA_TYPE, false, appJar).getGlobalResult());

        // The application classes next to the library are the entries; the type-based graph gives
        // the methods on the way, where the class graph gives classes only.
        List<String> handler = endingIn(traces, "com.app.ParsingHandler:handle");
        assertEquals(List.of("com.lib.Parser:parse", "com.app.ParsingHandler:handle"), handler.subList(1, 3), traces.toString());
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
