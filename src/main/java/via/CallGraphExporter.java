/*
 * Combines static helpers that write an analysis scope file, close the jar files held by a scope
 * and dump a call graph as DOT in debug mode, with an instance that answers successor and
 * predecessor queries. A query on a node whose kind is ApplicationNodeKind goes to a fresh
 * ApplicationCallGraphSource built from that kind. Every other node goes to the
 * DefaultCallGraphSource created once from the program input. Every node is reported as included
 * and no edge is filtered.
 */
package via;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.ibm.wala.classLoader.JarFileModule;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;

public class CallGraphExporter implements CallGraphSource{

    // Writes the scope file listing the primordial, extension and application entries.
    public static Set<Path> writeClasspath(String fullClassPath, String targetPath, String outputDir, Set<String> extensionJars) throws IOException {
        Set<Path> classpathSet = new HashSet<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Two primordial lines come first, each ending in CRLF; extension entries follow, each
        // with its own CRLF, and the single application entry is written last with no line ending.
        String stdlib = "Primordial,Java,stdlib,none\r\nPrimordial,Java,jarFile,primordial.jar.model\r\n";
        stringBuilder.append(stdlib);
        collectExtensionJars(targetPath, extensionJars, stringBuilder, fullClassPath.split(String.valueOf(File.pathSeparatorChar)), classpathSet);

        // A regular file ending in .jar becomes a jarFile entry; anything else, including a path
        // that does not exist, is written as a binaryDir entry.
        if (Files.isRegularFile(Paths.get(targetPath)) && targetPath.endsWith(".jar")) {
            appendJarEntry(stringBuilder, "Application,Java,jarFile,", Paths.get(targetPath), classpathSet, false);
            classpathSet.add(Paths.get(targetPath));
        } else {
            appendJarEntry(stringBuilder, "Application,Java,binaryDir,", Paths.get(targetPath), classpathSet, false);
            classpathSet.add(Paths.get(targetPath));
        }

        // outputDir is used as the path of the scope file itself, which is created or overwritten.
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(Paths.get(outputDir))) {
            bufferedWriter.write(stringBuilder.toString());
        }

        return classpathSet;
    }

    public static void collectExtensionJars(String targetPath, Set<String> extensionJars, StringBuilder stringBuilder, String[] classpath, Set<Path> classpathSet) {
        for (String jarFile : classpath) {
            // Matching is by substring of the set's printed form, so a classpath jar named lib.jar
            // also matches a set holding only a-lib.jar.
            if (extensionJars.toString().contains(new File(jarFile).getName())) {
                Path jarPath = Paths.get(jarFile);
                boolean fileImported = Files.isRegularFile(jarPath) && jarPath.toFile().length() > 0;
                if (!fileImported) {
                    ViaLogger.getInstance().log("invalid jar file detected: " + jarPath);
                }
                // Empty or non-regular files are only logged; a jar whose file name occurs
                // anywhere in targetPath is left out.
                if (fileImported && !targetPath.contains(jarPath.getFileName().toString())) {
                    appendJarEntry(stringBuilder, "Extension,Java,jarFile,", jarPath, classpathSet, true);
                }
            }
        }
    }

    /**
     * Adds the path to the returned set and one scope line made of prefix plus path; only
     * extension entries ask for the trailing CRLF.
     */
    private static void appendJarEntry(StringBuilder stringBuilder, String prefix, Path jarPath, Set<Path> classpathSet, boolean addNewline) {
        classpathSet.add(jarPath);
        stringBuilder.append(prefix).append(jarPath);
        if (addNewline) {
            stringBuilder.append("\r\n");
        }
    }

    public static void closeAllJars(AnalysisScope callGraph){
        // A null scope is ignored. The modules of every node are gathered, only JarFileModule ones
        // are kept and each jar is closed; failures are logged and left out of the closed count.
        if (callGraph != null) {
            List<JarFileModule> jarFileModules = callGraph.getNodes().stream()
                    .map(callGraph::modulesOf)
                    .flatMap(Collection::stream)
                    .filter(m -> m instanceof JarFileModule)
                    .map(m -> (JarFileModule) m)
                    .collect(Collectors.toList());

            long closedJarsCount = jarFileModules.stream()
                    .map(CallGraphExporter::closeJar)
                    .filter(jarClosed -> jarClosed)
                    .count();

            ViaLogger.getInstance().log("Closed " + closedJarsCount + " jars out of " + jarFileModules.size() + " jars.");
        }
    }
    private static boolean closeJar(JarFileModule jarModule) {
        try {
            jarModule.getJarFile().close();
            return true;
        } catch (Exception e) {
            ViaLogger.getInstance().log("could not close jar file, Message:" + e);
        }
        return false;
    }

    public static boolean isPrimordialClass(RouteTarget routeTarget) {
        // Compares the loader name of the target's defining class with the primordial loader's
        // name.
        return routeTarget.getDefinition().getClassLoader().getName().equals(LoaderRef.PRIMORDIAL.name);
    }
    private static String toDotWithoutPrimordial(CallGraph graph) {
        // A type-based graph's node is named by its method alone, so a JDK one is labelled "Primordial" here.
        String dotGraph = GraphDotWriter.write(graph, node -> node instanceof CallGraphNode && isPrimordialClass(((CallGraphNode) node).getMethodRef())
                ? "Primordial" : String.valueOf(node), "dotGraphWithoutPrimordial").toString();
        // Every DOT line containing the text Primordial is dropped, along with any other line that
        // happens to contain that text.
        String[] lines = dotGraph.split("\n");
        StringBuilder filteredGraphBuilder = new StringBuilder();

        for (String line : lines) {
            if (!line.contains("Primordial")) {
                filteredGraphBuilder.append(line).append("\n");
            }
        }

        return filteredGraphBuilder.toString();
    }

    public static void writeCallGraph(AnalysisLibVulnerability vuln, String vuln_fqn, CallGraph callGraph, AnalysisSettings settings) throws IOException {
        ViaLogger.getInstance().log("done callGraph for entryClass: " + vuln_fqn);
        // Nothing is written unless settings.debug is set; the log line above is emitted in either
        // case.
        if (settings.debug) {
            String path_to_dot_graph = settings.outputDirectory + File.separator + "call_graph_" + vuln.getVulnerability() + "_" + vuln_fqn + " .dot";
            String dotGraphWithoutPrimordial = toDotWithoutPrimordial(callGraph);
            try(BufferedWriter bufferedWriter = Files.newBufferedWriter(Paths.get(path_to_dot_graph))){
                bufferedWriter.write(dotGraphWithoutPrimordial);
            }
        }
    }

    private final ProgramCallGraphSource delegate;

    public CallGraphExporter(
            ProgramInput programInput
    ) {
        delegate = new DefaultCallGraphSource(
                programInput
        );
    }

    private CallGraphSource selectDelegate(CallGraphNode3 node) {
        // An application-kind node gets a new ApplicationCallGraphSource built from its kind on
        // every call; all other nodes share the one default source.
        if (node.getKind() instanceof ApplicationNodeKind) {
            ApplicationNodeKind applicationNodeKind = (ApplicationNodeKind) node.getKind();
            return new ApplicationCallGraphSource(applicationNodeKind);
        }
        return delegate;
    }

    @Override
    public Iterator<CallGraphEdge> successors(CallGraphNode3 node) {
        if (node == null) {
            throw new IllegalArgumentException("node is null");
        }
        return selectDelegate(node)
                .successors(node);

    }

    @Override
    public Iterator<CallSiteRef> predecessors(CallGraphNode3 node) {
        if (node == null) {
            throw new IllegalArgumentException("node is null");
        }
        return selectDelegate(node)
                .predecessors(node);
    }

    @Override
    public final boolean includesNode(CallGraphNode3 callGraphNode3) {
        return true;
    }

    @Override
    public boolean filterEdge(CallGraphNode3 caller, SourceNode sourceNode) {
        return false;
    }
}
