/*
 * Builds a small library jar and an application against it once, then tests pieces of the precise
 * Java analysis on them or on inputs built by hand: entry point loading from a scope file, frame
 * computation on raw bytecode, the stack values the opcode adapter produces, extraction from tar
 * archives, and the repeat behaviour of the vulnerable entry finder. buildApplication fills the
 * static temporary directory and scopeFile before any test runs. The scope file, tar and entry
 * point tests read its outputs, and the dot-graph test writes its own files under the same
 * directory. The frame tests go through frames, which fills a Code record by hand and runs
 * computeFrames under a time limit.
 */
package via;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.analysis.utils.AnalysisMetadata;

/**
 * The entry point loader of the precise Java levels on a small application and its dependency jar,
 * both compiled here for Java 8 (the levels themselves run from the start in JavaPreciseImpactTest).
 */
class JavaCallGraphTest {

    @TempDir
    static Path dir;
    /**
     * Path of the scope file that buildApplication writes through
     * CallGraphExporter.writeClasspath; null until that method has run.
     */
    static String scopeFile;

    private static void write(Path root, String path, String text) throws IOException {
        Path file = root.resolve(path);
        // Creates the package directories first, so a path such as com/lib/Parser.java can be
        // written into an empty root.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void compile(Path sources, Path out, String classPath) throws IOException {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // --release 8 produces Java 8 class files and checks against the Java 8 API. The immutable
        // List.of is copied into an ArrayList because every source path is appended to it below.
        List<String> args = new ArrayList<>(List.of("--release", "8", "-d", out.toString(), "-cp", classPath));
        try (Stream<Path> files = Files.walk(sources)) {
            files.filter(f -> f.toString().endsWith(".java")).forEach(f -> args.add(f.toString()));
        }
        // With null streams the compiler uses the standard streams, and a nonzero result means a
        // compile error, so broken sources fail the setup here rather than later.
        assertEquals(0, javac.run(null, null, null, args.toArray(new String[0])));
    }

    private static void jar(Path classes, Path jar) throws IOException {
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar)); Stream<Path> files = Files.walk(classes)) {
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Jar entry names must use '/', so the platform separator is replaced; on Windows
                // a name would otherwise be com\lib\Parser.class.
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
        // The library is compiled first, with an empty class path, because the application sources
        // refer to com.lib.Parser.
        compile(lib, libClasses, "");
        Path jar = dir.resolve("lib.jar");
        jar(libClasses, jar);
        Path app = dir.resolve("app-src");
        // ParsingHandler reaches Parser.parse and through it unsafe, while SafeHandler reaches
        // only Parser.safe. Main and Safe differ only in which handler they construct, so one
        // entry reaches unsafe through an interface call and the other does not.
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
        // Compiled against lib.jar so that the references to com.lib.Parser resolve.
        compile(app, appClasses, jar.toString());
        scopeFile = dir.resolve("scope.txt").toString();
        CallGraphExporter.writeClasspath(jar.toString(), appClasses.toString(), scopeFile, Collections.singleton(jar.toString()));
    }

    @Test
    void entryClassOutsideTheScopeFails() {
        AnalysisMetadata metadata = new AnalysisMetadata();
        EntryPointLoader loader = new EntryPointLoader(false, false, metadata);
        loader.loadClassHierarchy(scopeFile);
        AnalysisException2 e = assertThrows(AnalysisException2.class, () -> loader.loadEntryPoints("com.app.Missing", new File(scopeFile)));
        assertEquals("Failed to load entry class: com.app.Missing", e.getMessage());

        // A scope file path that does not exist makes loadClassHierarchy throw
        // IllegalArgumentException, here on a loader built with the no-argument constructor.
        assertThrows(IllegalArgumentException.class, () -> new EntryPointLoader().loadClassHierarchy(dir.resolve("no-scope.txt").toString()));
    }

    /**
     * Computes the frames of a static method m of the descriptor in class com/app/Main, from its
     * bytecode, block starts and catch-all handlers (start, end and handler offset each).
     */
    private static FrameComputer frames(String descriptor, int[] blockStarts, int[] handlers, int... bytecode) {
        Code code = new Code();
        code.name = "m";
        code.descriptor = descriptor;
        code.isStatic = true;
        code.types = new TypeTable();
        code.labels = new TypeTable();
        // classIndex registers com/app/Main in the same type table the frames use, so tests can
        // look up type indexes through computer.method.types and compare them.
        code.thisClass = code.types.classIndex("com/app/Main");
        code.code = new byte[bytecode.length];
        for (int i = 0; i < bytecode.length; i++) {
            // Callers write opcodes as unsigned ints and the cast wraps values above 127, e.g. 194
            // becomes -62, which is the same byte.
            code.code[i] = (byte) bytecode[i];
        }
        code.codeLength = bytecode.length;
        code.blockStarts = blockStarts;
        code.instructionCount = blockStarts.length;
        // An identity table where label i is offset i for every i from 0 through the code length
        // inclusive, e.g. five bytes give {0, 1, 2, 3, 4, 5}, so the offset just past the code
        // also has a label.
        code.labelOffsets = IntStream.rangeClosed(0, bytecode.length).toArray();
        // Handlers come as flat triples, and integer division drops a trailing partial triple,
        // e.g. six values give two entries and seven still give two.
        code.exceptionCount = handlers.length / 3;
        code.exceptionTable = new ExceptionEntry[code.exceptionCount];
        for (int i = 0; i < code.exceptionCount; i++) {
            // Catch type 0 makes each entry the catch-all handler that the helper's javadoc
            // describes.
            code.exceptionTable[i] = new ExceptionEntry(handlers[3 * i], handlers[3 * i + 1], handlers[3 * i + 2], (short) 0);
        }
        FrameComputer computer = new FrameComputer(code);
        // Runs the computation in another thread and abandons it after ten seconds, so a frame
        // computation that never settles fails the test instead of hanging the build.
        assertTimeoutPreemptively(Duration.ofSeconds(10), computer::computeFrames);
        return computer;
    }

    @Test
    void framesOfSynchronizedBlock() {
        // synchronized (o) {}: the catch-all handler at 9 also covers its own monitorexit
        FrameComputer computer = frames("(Ljava/lang/Object;)V", new int[]{0, 9, 14}, new int[]{4, 6, 9, 9, 12, 9},
                42, 89, 76, 194, 43, 195, 167, 0, 8, 77, 43, 195, 44, 191, 177);
        int object = TypeUtil.classType("java/lang/Object", computer.method.types);
        // blocks[1] is the block at the second start, offset 9, the handler: both locals hold
        // Object and the stack holds only the caught Throwable.
        assertArrayEquals(new int[]{object, object}, computer.blocks[1].inputLocals());
        assertArrayEquals(new int[]{TypeUtil.classType("java/lang/Throwable", computer.method.types)}, computer.blocks[1].stack());
        // The block at offset 14 starts with an empty stack.
        assertArrayEquals(new int[0], computer.blocks[2].stack());
    }

    @Test
    void framesOfArrayOfArrays() {
        // int[][] b = new int[1][]; where the pool's class 2 is [I, the type of the parameter
        FrameComputer computer = frames("([I)V", new int[]{0, 8}, new int[0], 4, 189, 0, 2, 76, 167, 0, 3, 177);
        TypeTable types = computer.method.types;
        assertArrayEquals(new int[]{TypeUtil.classType("[I", types), TypeUtil.classType("[[I", types)}, computer.blocks[1].inputLocals());
    }

    @Test
    void framesAfterDoubleReturn() {
        // try { return d; } catch (Throwable t) { return 0; }: the handler follows the dreturn
        FrameComputer computer = frames("(D)D", new int[]{0, 2}, new int[]{0, 2, 2}, 38, 175, 77, 14, 175);
        // A double parameter takes two local slots, so the handler block at offset 2 has two input
        // local entries.
        assertArrayEquals(new int[]{3, 0}, computer.blocks[1].inputLocals());
        assertArrayEquals(new int[]{TypeUtil.classType("java/lang/Throwable", computer.method.types)}, computer.blocks[1].stack());
    }

    @Test
    void framesOfLookupswitch() {
        // switch (k) { case 1: return 10; case 1000: return 20; default: return 0; }
        FrameComputer computer = frames("(I)I", new int[]{0, 28, 31, 34}, new int[0],
                26, 171, 0, 0, 0, 0, 0, 33, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 27, 0, 0, 3, 232, 0, 0, 0, 30,
                16, 10, 172, 16, 20, 172, 3, 172);
        // Each of the four blocks, the entry and the three returns, has the int parameter as its
        // only local and an empty stack.
        for (Frame block : computer.blocks) {
            assertArrayEquals(new int[]{1}, block.inputLocals());
            assertArrayEquals(new int[0], block.stack());
        }
    }

    @Test
    void computedValuesDoNotKeepTheLocalLoaded() {
        // Gives an analysis with no operations, since the adapter here only changes result.
        AbstractFlowAnalysis analysis = new AbstractFlowAnalysis(null) {
            @Override
            public Operation[] getOperations() {
                return new Operation[0];
            }
        };
        analysis.result = new FlowState();
        // Local 0 is given the value 7, so a computed value that still carried the loaded local
        // would show 7 on the stack instead of the value checked below.
        analysis.result.setLocal(0, 7);
        OpcodeAdapter adapter = new OpcodeAdapter(analysis);
        // x + 1, x << 1 and -x
        adapter.visitLocalLoad(() -> 0);
        adapter.visitConstant(null);
        adapter.visitBinaryOp(null);
        adapter.visitLocalLoad(() -> 0);
        adapter.visitConstant(null);
        adapter.visitShift(null);
        adapter.visitLocalLoad(() -> 0);
        adapter.visitUnaryOp(null);
        // Each of the three sequences leaves one value, so stackSize is 3, and copyOf cuts the
        // stack array down to its used slots.
        assertArrayEquals(new int[]{-3, -3, -3}, Arrays.copyOf(analysis.result.stack, analysis.result.stackSize));
    }

    @Test
    void tarApplicationLeavesOutTheClassesOfItsDependencyJar() throws IOException {
        for (String name : List.of("app.tar", "app.tar.gz")) {
            Path tar = dir.resolve(name);
            // The file stream is closed through the tar stream, and through the gzip stream when
            // present; only the .gz name is compressed, so both archive forms are checked.
            OutputStream file = Files.newOutputStream(tar);
            try (TarArchiveOutputStream out = new TarArchiveOutputStream(name.endsWith("gz") ? new GzipCompressorOutputStream(file) : file)) {
                // Application and library classes go under the same archive root, so
                // com/lib/Parser.class sits beside the application's classes.
                for (Path classes : List.of(dir.resolve("app-classes"), dir.resolve("lib-classes"))) {
                    try (Stream<Path> files = Files.walk(classes)) {
                        for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                            out.putArchiveEntry(new TarArchiveEntry(f.toFile(), classes.relativize(f).toString().replace(File.separatorChar, '/')));
                            Files.copy(f, out);
                            out.closeArchiveEntry();
                        }
                    }
                }
            }
            // The map ties lib.jar to a hash label; the extracted tree must contain the
            // application classes but none of the classes that jar supplies.
            Path extracted = new CompoundJarFilter(tar.toFile(), dir.resolve(name + "-out"), true, null)
                    .filter(Collections.singletonMap(dir.resolve("lib.jar"), "lib-sha1"));

            assertTrue(Files.isRegularFile(extracted.resolve("com/app/Main.class")), name);
            // com.lib.Parser comes from lib.jar, so the application's copy is not extracted
            assertFalse(Files.exists(extracted.resolve("com/lib/Parser.class")), name);
        }
    }

    @Test
    void entryFinderRepeatsWhatItFoundForACachedClassSet() throws IOException {
        Path dots = dir.resolve("dots");
        // app.jar.dot has an edge from com.app.Main to com.lib.Vuln, while lib.dot only links two
        // library classes.
        write(dots, "app.jar.dot", "digraph G {\n  \"com.app.Main\" -> \"com.lib.Vuln\";\n}\n");
        write(dots, "lib.dot", "digraph G {\n  \"com.lib.User\" -> \"com.lib.Other\";\n}\n");
        // A predicate that reports every name as both included and excluded.
        StringPredicates all = new StringPredicates() {
            public boolean isIncluded(String s) { return true; }
            public boolean isExcluded(String s) { return true; }
        };
        VulnerableEntryFinder finder = new VulnerableEntryFinder(new HashMap<>(), new HashMap<>(), 60000, 100000, all);
        DependencyGraph files = new DependencyGraph();
        // com.app.Main is returned because app.jar's graph has an edge from it to the vulnerable
        // class.
        assertEquals(Set.of("com.app.Main"), finder.getVulnerableEntries("app.jar", Set.of("com.lib.Vuln"), dots.toString(), new DotGraphCache(), files));
        // The entries and invocation types found by the first call are kept, to check that later
        // calls leave them equal.
        Map<String, Set<String>> entries = finder.getEntries();
        Map<String, InvocationType> types = finder.getInvocationTypes();
        assertEquals(Map.of("com.app.Main", InvocationType.APPLICATION), types);

        // A call for another vulnerable class and then a repeat of the first call, each with a new
        // graph cache but the same DependencyGraph, must leave the entries and invocation types
        // equal to those kept above.
        finder.getVulnerableEntries("app.jar", Set.of("com.lib.Other"), dots.toString(), new DotGraphCache(), files);
        finder.getVulnerableEntries("app.jar", Set.of("com.lib.Vuln"), dots.toString(), new DotGraphCache(), files);
        assertEquals(entries, finder.getEntries());
        assertEquals(types, finder.getInvocationTypes());
    }
}
