package org.lorlerix.fs;

import lorlerix.analysis.utils.ViaLogger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.StatusCode;

import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Java reachability levels above ROUGH (euaMode 3 DEEP, 4 JAVA_TYPE, 5 REFLECTION) from the start, on
 * an application compiled here for Java 8 against the shipped lib-1.0.jar (com.lib.Vuln.run calls the
 * vulnerable com.lib.Helper:eval) and three jars of the dependency folder: api.jar (the interface
 * com.api.Plugin), plugin.jar (com.plugin.VulnPlugin, a Plugin calling Vuln.run) and broken.jar, no zip,
 * which the analysis leaves out.
 * Main calls VulnHandler.handle through the interface Handler; Checker makes a SafeHandler, a
 * VulnHandler overriding handle with safe code; Loader (an application of its own) makes its Plugin
 * through Class.forName, so its class graph has no path to Vuln.
 */
class JavaPreciseImpactTest {
    /**
     * The library jar shipped with the tests; it is copied into the dependency folder, not scanned
     * where it lies.
     */
    private static final Path LIB = Paths.get("src", "test", "resources", "engine", "java", "lib-1.0.jar");
    /**
     * Every expected trace starts with this prefix; the entry the trace is reached from follows
     * it.
     */
    private static final String CVE = "cbacfb250652e38c8e00916aec0d2c5379acb1f8 CVE-2020-0001: com.lib.Helper:eval reached from ";

    @TempDir
    static Path dir;
    static Path libs;
    static Path app;
    static Path loader;

    /**
     * Sources come in pairs, a path relative to the source folder and then its text; an odd count
     * fails at sources[i + 1]. The jar is written to jarDir as name + ".jar".
     */
    private static Path compile(String name, Path jarDir, String classPath, String... sources) throws IOException {
        Path src = dir.resolve(name + "-src");
        Path classes = dir.resolve(name + "-classes");
        // Class files are made for Java 8, so the analysis reads the same bytecode whichever JDK
        // runs the test.
        List<String> args = new ArrayList<>(Arrays.asList("--release", "8", "-d", classes.toString(), "-cp", classPath));
        for (int i = 0; i < sources.length; i += 2) {
            Path file = src.resolve(sources[i]);
            Files.createDirectories(file.getParent());
            Files.write(file, sources[i + 1].getBytes(StandardCharsets.UTF_8));
            args.add(file.toString());
        }
        // Null streams mean javac writes to the standard ones; 0 is its only success code, so a
        // source that doesn't compile stops the build here.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        Path jar = jarDir.resolve(name + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Jar entries need '/' whatever the platform, e.g. com\api\Plugin.class on Windows
                // becomes com/api/Plugin.class.
                out.putNextEntry(new JarEntry(classes.relativize(f).toString().replace(File.separatorChar, '/')));
                Files.copy(f, out);
                out.closeEntry();
            }
        }
        return jar;
    }

    @BeforeAll
    static void buildApplication() throws IOException {
        // The dependency folder is made first, since every jar but app and loader is written into
        // it.
        libs = Files.createDirectories(dir.resolve("libs"));
        // The library sits both in the scanned folder and on the class path of plugin and app.
        Path lib = Files.copy(LIB, libs.resolve("lib-1.0.jar"));
        // A file with the .jar name that is no zip, which the analysis has to leave out without
        // failing the run.
        Files.write(libs.resolve("broken.jar"), "not a zip".getBytes(StandardCharsets.UTF_8));
        // The interface needs nothing else to compile, hence the empty class path.
        Path api = compile("api", libs, "", "com/api/Plugin.java", "package com.api;\npublic interface Plugin { String run(String s); }\n");
        // The plugin needs both the interface and the library, joined with the platform's path
        // separator.
        compile("plugin", libs, api + File.pathSeparator + lib, "com/plugin/VulnPlugin.java", "package com.plugin;\n"
                + "public class VulnPlugin implements com.api.Plugin { public String run(String s) { return com.lib.Vuln.run(s); } }\n");
        // The application and loader jars go in dir, outside the scanned folder; they only reach
        // the analysis through -appPath.
        app = compile("app", dir, lib.toString(),
                "com/app/Handler.java", "package com.app;\npublic interface Handler { String handle(String s); }\n",
                "com/app/VulnHandler.java", "package com.app;\n"
                        + "public class VulnHandler implements Handler { public String handle(String s) { return com.lib.Vuln.run(s); } }\n",
                "com/app/SafeHandler.java", "package com.app;\n"
                        + "public class SafeHandler extends VulnHandler { public String handle(String s) { return s + com.lib.Safe.size(s); } }\n",
                "com/app/Main.java", "package com.app;\n"
                        + "public class Main { public String run(String s) { Handler h = new VulnHandler(); return h.handle(s); } }\n",
                "com/app/Checker.java", "package com.app;\n"
                        + "public class Checker { public String run(String s) { Handler h = new SafeHandler(); return h.handle(s); } }\n");
        // Only the interface is on the class path: VulnPlugin is named in a string, so the
        // compiler never needs plugin.jar.
        loader = compile("loader", dir, api.toString(), "com/app/Loader.java", "package com.app;\n"
                        + "public class Loader {\n"
                        + "    public String run(String s) throws Exception {\n"
                        + "        Object plugin = Class.forName(\"com.plugin.VulnPlugin\").getDeclaredConstructor().newInstance();\n"
                        + "        return ((com.api.Plugin) plugin).run(s);\n"
                        + "    }\n"
                        + "}\n");
    }

    /** Runs Main on the application and the dependency folder with the given settings; returns what it prints. */
    private static String start(Path app, String... settings) throws Exception {
        // The same config file is rewritten on every call, so settings never carry over from one
        // test to the next.
        Path config = dir.resolve("agent.config");
        List<String> lines = new ArrayList<>(Arrays.asList("wss.url=" + AgentServerStandIn.url(), "apiKey=org-key-1",
                "userKey=user-key-1", "productName=Java", "enableImpactAnalysis=true"));
        lines.addAll(Arrays.asList(settings));
        Files.write(config, lines);
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured to read the printed traces; the finally restores System.out even when
        // Main.run fails its assertion.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            assertEquals(StatusCode.SUCCESS, Main.run(new String[]{"-c", config.toString(), "-d", libs.toString(),
                    "-appPath", app.toString()}));
        } finally {
            System.setOut(stdout);
        }
        return out.toString("UTF-8");
    }

    @Test
    void deepFollowsTheVirtualCallToTheHandlerTheEntryMakes() throws Exception {
        String printed = start(app, "euaMode=3");

        // ROUGH names the class VulnHandler only; the call graph follows h.handle() to the method that calls Vuln
        assertTrue(printed.contains(CVE + "com.app.Main:run"), printed);
        // Helper:eval, called directly, overrides no vulnerable method
        assertFalse(printed.contains("overridden"), printed);
        // Checker's handler is a SafeHandler, whose handle does not call Vuln, though its superclass does
        assertFalse(printed.contains(CVE + "com.app.Checker"), printed);
        // nor is VulnHandler:handle, which SafeHandler overrides, an entry of SafeHandler's: its trace is found once
        assertEquals(1, printed.lines().filter(line -> line.contains(CVE + "com.app.VulnHandler:handle")).count(), printed);
        // the reached vulnerability's status, as at ROUGH
        Path result = ViaLogger.getInstance().getEUALogsDirectory().resolve("data").resolve("eua_result.json");
        assertTrue(new String(Files.readAllBytes(result), StandardCharsets.UTF_8).contains("\"CVE-2020-0001\": \"SUCCESS\""));
    }

    @Test
    void debugWritesTheCallGraphOfEachEntryClassAsDot() throws Exception {
        start(app, "euaMode=4", "euaDebug=true");

        // The file name, space before ".dot" included, has to match the written file exactly.
        Path dot = ViaLogger.getInstance().getEUALogsDirectory().resolve("out").resolve("call_graph_CVE-2020-0001_com.app.VulnHandler .dot");
        String graph = new String(Files.readAllBytes(dot), StandardCharsets.UTF_8);
        assertTrue(graph.startsWith("strict digraph G {"), graph);
        // Graph nodes are joined by "::", unlike the single ':' of the printed traces.
        assertTrue(graph.contains("\"com.app.VulnHandler::handle\" -> \"com.lib.Vuln::run\""), graph);
        // as DEEP's, without the JDK's nodes
        assertFalse(graph.contains("java.lang."), graph);
    }

    @Test
    void javaTypeTracesTheMethodOfTheClassCallingTheLibrary() throws Exception {
        String printed = start(app, "euaMode=4");

        // the entries are the application classes next to the library, traced from their methods
        // with the lines of the calls
        assertTrue(printed.contains(CVE + "com.app.VulnHandler:handle [com.lib.Helper:eval <- com.lib.Vuln:run@2 <- com.app.VulnHandler:handle@2]"), printed);
    }

    @Test
    void reflectionReachesThePluginLoadedByName() throws Exception {
        // Loader reaches the plugin only through the class name in a string; plugin.jar is found
        // in the dependency folder.
        String printed = start(loader, "euaMode=5");

        assertTrue(printed.contains(CVE + "com.app.Loader"), printed);
    }
}
