/*
 * Caches call graphs read from DOT files, keyed by the path string they were loaded from, and
 * keeps per-graph indexes from compact callee signature to caller vertices and from label to
 * vertex. loadGraph parses a file once and builds both indexes. updateFromDirectory merges DOT
 * files from another directory into graphs already cached under the same file name and rewrites
 * them, or copies new files into outputDir and loads them. updateGraphs writes changed graphs back
 * to their own paths. Static helpers turn labels into signatures and read the // Path: header
 * line.
 */
package via;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.jgrapht.Graphs;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;
import org.jgrapht.io.DOTImporter;
import org.jgrapht.io.ImportException;
import org.jgrapht.nio.ExportException;
import org.jgrapht.nio.dot.DOTExporter;

import lorlerix.analysis.utils.ViaLogger;

public final class DotGraphCache {

    /**
     * Destination directory for graph files copied in by updateFromDirectory; it stays null until
     * a caller sets it.
     */
    public String outputDir;

    /**
     * Loaded graphs keyed by the exact path string passed to loadGraph, so two spellings of one
     * file give two entries.
     */
    public Map<String, DotGraph> graphsByPath = new HashMap<String, DotGraph>();

    /**
     * Per graph path, maps a compact callee signature to the set of vertices with an edge into it.
     */
    public Map<String, Map<String, Set<StringNode>>> edgesByGraph = new HashMap<String, Map<String, Set<StringNode>>>();
    private Map<String, Map<String, StringNode>> verticesByGraph = new HashMap<String, Map<String, StringNode>>();
    /**
     * Working maps for the graph being loaded; loadGraph replaces them before each load, so the
     * maps already stored per path are not changed later.
     */
    private Map<String, Set<StringNode>> callersByMethod = new HashMap<String, Set<StringNode>>();
    private Map<String, StringNode> verticesByLabel = new HashMap<String, StringNode>();

    public DotGraphCache() {

        edgesByGraph = new HashMap<String, Map<String, Set<StringNode>>>();
        graphsByPath= new HashMap<String, DotGraph>();
        graphsByPath = new HashMap<String, DotGraph>();
    }

    /**
     * Strips semicolons, colons, line breaks and double quotes; for example a.B:m("x") becomes
     * a.Bm(x).
     */
    public static String sanitize(String label) {
        return label.replaceAll(";", "")
                .replaceAll(":", "")
                .replaceAll("\n", "")
                .replaceAll("\r", "")
                .replaceAll("\"", "");
    }

    /**
     * Cuts the sanitized label at its first parenthesis and trims; for example a.B.m (lib.jar)
     * gives a.B.m.
     */
    public static String signatureName(String label) {
        String sanitizedLabel = sanitize(label);
        if (sanitizedLabel.contains("(")) {
            return sanitizedLabel.substring(0, sanitizedLabel.indexOf("(")).trim();
        } else {
            return sanitizedLabel;
        }
    }

    public static DotGraph parseDot(String dotString) throws ImportException {
        // Doubles every backslash before parsing, so a single backslash in the input reaches the
        // importer as an escaped pair.
        String dotStringEdited = dotString.replace("\\", "\\\\");
        StringReader reader = new StringReader(dotStringEdited);
        DotGraph graph = new DotGraph(DefaultEdge.class);
        // Each parsed vertex becomes a StringNode built from its label and the target graph; edges
        // carry no attributes.
        DOTImporter<StringNode, DefaultEdge> importer = new DOTImporter<StringNode, DefaultEdge>((label, attributes) -> new StringNode(label, graph), (f, t, l, a) -> new DefaultEdge());
        try (StringReader closeableReader = reader) {
            importer.importGraph(graph, closeableReader);
        }
        return graph;
    }

    public final DotGraph findGraphByFile(String dot_file) {
        // Matches on file name plus .dot only; when several cached paths share that name the
        // HashMap iteration order decides, and null comes back when none match.
        return graphsByPath.entrySet()
                .stream()
                .filter(entry -> new File(entry.getKey()).getName().equals(dot_file + ".dot"))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse(null);
    }

    public static DotGraph readGraph(String path) throws IOException, ImportException {
        File file = new File(path);
        // Lines are read as UTF-8 and rejoined with \n, so CRLF input reaches the parser with LF
        // line ends.
        return parseDot(String.join("\n", FileUtils.readLines(file, StandardCharsets.UTF_8)));
    }

    public final DotGraph loadGraph(String dotFileName) throws IOException, ImportException {
        // A path string is read and indexed only once; later calls return the cached graph.
        if (!graphsByPath.containsKey(dotFileName)) {
            ViaLogger.getInstance().log("Reading file: " + dotFileName);
            DotGraph dotGraph = readGraph(dotFileName);
            graphsByPath.put(dotFileName, dotGraph);

            callersByMethod = new HashMap<>();
            verticesByLabel = new HashMap<String, StringNode>();

            Set<StringNode> vertexSet = dotGraph.vertexSet();
            vertexSet.forEach(v -> verticesByLabel.put(v.getValue(), v));

            for (StringNode node : vertexSet) {
                StringNode caller = node;
                Set<DefaultEdge> outgoingEdges = dotGraph.outgoingEdgesOf(node);

                for (DefaultEdge edge : outgoingEdges) {
                    String calleeLabel = dotGraph.getEdgeTarget(edge).getValue();
                    // The callee key is cut at the first parenthesis with all whitespace removed,
                    // the same form compactSignature gives; for example a.B.m (x.jar) yields
                    // a.B.m.
                    if (calleeLabel.contains("(")) {
                        calleeLabel = calleeLabel.substring(0, calleeLabel.indexOf("(")).replaceAll("\\s+", "");
                    }


                    if (!callersByMethod.containsKey(calleeLabel)) {
                        callersByMethod.put(calleeLabel, new HashSet<>());
                    }
                    callersByMethod.get(calleeLabel).add(caller);
                }
            }

            edgesByGraph.put(dotFileName, callersByMethod);
            verticesByGraph.put(dotFileName, verticesByLabel);
        }
        return graphsByPath.get(dotFileName);
    }

    /**
     * Returns the text after the first line that starts, once trimmed, with // Path: as a path;
     * for a line "  // Path: /libs/a.jar" that is /libs/a.jar. Returns null when no such line
     * exists.
     */
    public static Path readPathHeader(File dotFile) throws IOException {
        try (FileReader fileReader = new FileReader(dotFile);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.trim().startsWith("// Path:")) {
                    line = line.trim().replace("// Path:", "").trim();
                    return Paths.get(line);
                }
            }
        }
        return null;
    }

    public static void writeGraph(String path, DefaultDirectedGraph<StringNode, DefaultEdge> graph) {
        // Vertex ids come from toQuotedString; the file at path is created or overwritten.
        DOTExporter<StringNode, DefaultEdge> exporter = new DOTExporter<>(StringNode::toQuotedString);
        File file = new File(path);
        exporter.exportGraph(graph, file);
    }

    public final void updateFromDirectory(File dotFilesDir, Predicate<String> predicate) throws IOException {
        // A lambda can only capture effectively final locals, so failures are recorded in this
        // flag; each failing file is logged and the walk goes on.
        AtomicBoolean ioExceptionThrown = new AtomicBoolean(false);
        try (Stream<Path> pathStream = Files.walk(dotFilesDir.toPath())) {
            pathStream
                    .filter(Files::isRegularFile)
                    .map(Path::toString)
                    .filter(predicate)
                    .forEach(dotFile -> {
                        try {
                            // A graph already cached under the same file name absorbs the new
                            // file's vertices and edges and is written back to its own path.
                            if (graphsByPath.keySet().stream()
                                    .map(k -> new File(k).getName())
                                    .anyMatch(k -> k.equals(new File(dotFile).getName()))) {
                                String vulnerabilityClassName = new File(dotFile).getName();
                                String destDotFileName = graphsByPath.keySet().stream()
                                        .filter(p -> new File(p).getName().equals(vulnerabilityClassName))
                                        .findFirst().orElse(null);

                                DefaultDirectedGraph<StringNode, DefaultEdge> graph = graphsByPath.get(destDotFileName);
                                DefaultDirectedGraph<StringNode, DefaultEdge> newGraph = readGraph(dotFile);
                                Graphs.addGraph(graph, newGraph);
                                writeGraph(destDotFileName, graph);

                            } else {
                                // A new name is copied into outputDir and loaded from there;
                                // Files.copy throws if the destination already exists, and that is
                                // logged like any other failure.
                                ViaLogger.getInstance().log(String.format("Copying new graph: %s", dotFile));
                                String dotFileName = new File(dotFile).getName();
                                Path sourcePath = Paths.get(dotFile);
                                String destDotFileName = this.outputDir + File.separator + dotFileName;
                                Path destinationPath = Paths.get(destDotFileName);
                                Files.copy(sourcePath, destinationPath);
                                loadGraph(destDotFileName);
                            }
                        } catch (IOException | ImportException | ExportException ex) {
                            ViaLogger.getInstance().log("Update dots from files error: " + ex.getClass() + " cause: " + ex.getCause() + " message: " + ex.getMessage());
                            ioExceptionThrown.set(true);
                        }
                    });
        }
        // Any per-file failure surfaces only after the whole walk, as a bare IOException with no
        // message.
        if (ioExceptionThrown.get()) throw new IOException();
    }

    public final void updateGraphs(Set<? extends DefaultDirectedGraph<StringNode, DefaultEdge>> newGraphs) {
        for (DefaultDirectedGraph<StringNode, DefaultEdge> graph : newGraphs) {
            // Each given graph is written back to the first cached path whose graph equals it; a
            // graph not in the cache is skipped.
            graphsByPath.entrySet().stream()
                    .filter(set -> set.getValue().equals(graph))
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .ifPresent(destination -> {
                        ViaLogger.getInstance().log(String.format("updating graph: %s", destination));
                        writeGraph(destination, graph);
                    });
        }
    }

    public static String compactSignature(String methodSignature) {
        // Without a parenthesis the signature comes back unchanged, whitespace included.
        if (methodSignature.contains("(")) {
            return methodSignature.substring(0, methodSignature.indexOf("(")).replaceAll("\\s+", "");
        } else {
            return methodSignature;
        }
    }
}
