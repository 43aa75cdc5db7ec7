/*
 * Collects debugging data from a solver through the SolverListener callbacks and writes it to text
 * files under a per-run directory in the system temp folder. Each onStateTransition counts an
 * iteration and updates visit counters. Depending on the public flags, it also writes
 * control-flow, code, transition or call-stack dumps. onPush and onStackChanged add to the
 * transition log and set its indentation. States are labelled S-0, S-1 and so on in the order
 * first seen, and all dumps share these labels. onAnalysisFinished must come last: it flushes the
 * held-back transition, writes the statistics report and uses StatsReport to append a summary row
 * to a CSV file shared across runs.
 */
package via;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.StubNode;
import org.lorlerix.analysis.types.analysis.TypeAnalysisState;

public final class SolverDebugLogger implements SolverListener {

    /**
     * For each caller invocation and entered type, the distinct states the solver carried into
     * that type; StatsReport reads it to count active invocations.
     */
    final SetMultimap<InvocationKey, AnalysisState> invocationStates = HashMultimap.create();
    private final List<ARType> visitedTypesOrdered = new LinkedList<>();
    /**
     * Membership check for visitedTypesOrdered, so each type is listed once, at its first
     * appearance.
     */
    private Set<ARType> visitedTypes = new HashSet<>();
    private int iterationCounter = 0;
    /**
     * Node handled in the previous transition, used to spot a jump from an invocation into a stub.
     */
    private AnalysisNode previousNode = null;
    private String transitionsFile, transitionsMethodsFile, cfgFile, stateMapFile, statisticsFile, callStackFile, debugDir, codeFile;

    /**
     * All output switches are off by default and are read on every callback, so they should be set
     * before the solver starts.
     */
    public boolean writeCfg = false;
    public boolean writeStateMap = false;
    public boolean writeCode = false;
    public boolean writeTransitions = false;
    public boolean writeCallStack = false;
    /**
     * Text of the latest transition, held back one step so that onPush can append push records to
     * it before it reaches the file.
     */
    private String pendingTransitionLog = "";
    public boolean logTransitions = false;
    private Map<AnalysisState, String> stateNames = new HashMap<>();
    private Set<Integer> visitedStubIds = new HashSet<>();
    /**
     * Visit count per stub node id, which StatsReport also reads.
     */
    public Map<Integer, Integer> stubHeatMap = new HashMap<>();
    /**
     * Visit count per pair of stub node and the state it was entered with.
     */
    public Map<IndexedPair<StubNode, AnalysisState>, Integer> stubStateVisits = new HashMap<>();
    private Set<AnalysisNode> reachedNodes = new HashSet<>();
    /**
     * Current call-stack size, used as the number of leading dashes in transition lines.
     */
    private int stackDepth = 0;

    public SolverDebugLogger() {
        // The directory name combines a minute timestamp with a random UUID so that repeated or
        // parallel runs do not share files; nothing is created on disk until the first write.
        debugDir = System.getProperty("java.io.tmpdir") +
                File.separator + "SolverDebug_" + timestamp("yyyy-MM-dd--HH-mm") + UUID.randomUUID().toString();
        transitionsFile =  debugDir + File.separator  + "transitions.txt";
        cfgFile =          debugDir + File.separator  + "cfg.txt";
        stateMapFile =     debugDir + File.separator  + "stateMap.json";
        statisticsFile = debugDir + File.separator + "statistics.txt";
        codeFile = debugDir + File.separator + "code.txt";
        transitionsMethodsFile = debugDir + File.separator + "transitionsMethods.txt";
        callStackFile = debugDir + File.separator + "callStack.txt";
    }

    /**
     * Appends one line to the named file, creating missing parent directories and the file first.
     * Output uses the platform default charset. IO errors are only printed, so a failed write does
     * not interrupt the analysis.
     */
    private static void appendToFile(String s, String filename) {
        try {
            File f = new File(filename);
            if (!f.exists()) {
                File parent = f.getParentFile();
                if (parent != null && !parent.exists())
                    parent.mkdirs();
                f.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(f, true);
                 OutputStreamWriter os = new OutputStreamWriter(fos);
                 BufferedWriter writer = new BufferedWriter(os)) {
                writer.write(s);
                writer.newLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String timestamp(String format) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(format));
    }

    @Override
    public final void onStateTransition(AnalysisNode node, AnalysisState stateBefore, AnalysisState stateAfter, int workListSize) {
        // Per-stub dumps are written only on the first visit of each stub id.
        if (node instanceof StubNode && !visitedStubIds.contains(node.getId())) {
            visitedStubIds.add(node.getId());

            if (writeCfg) {
                StringBuilder cfg = new StringBuilder();
                StubNode head = (StubNode) node;
                // A qualified header line is added only when the enclosing class has a non-empty
                // name that differs from the parent type's own name.
                if (head.getParent().getARClass() != null && !head.getParent().getARClass().getName().isEmpty()  && !head.getParent().getARClass().getName().equals(head.getParent().getName()))
                    cfg.append("\t" + head.getParent().getARClass().getName() + "." + head.getParent().getName() + System.lineSeparator());
                AnalysisNode curr = head;
                // Follows the first successor from node to node and requires that this chain leads
                // back to the stub; each node along the way becomes one line with its id.
                do {
                    cfg.append("ID:" + curr.getId() + "\t" + curr + System.lineSeparator());
                    curr = (AnalysisNode) curr.getSuccessors().iterator().next();
                } while (curr != head);
                cfg.append("\n--------------------------------------------------------------------");
                appendToFile(cfg.toString(), cfgFile);
            }

            if (writeCode) {
                ARType parent = ((StubNode) node).getParent();
                // The multiline pattern drops lines that are empty or hold only spaces and tabs.
                String code = parent.toCode(false).replaceAll("(?m)^[ \t]*\r?\n", "");
                code += "\n--------------------------------------------------------------------";
                appendToFile(String.format("[%s]\n%s", parent.getFullyQualifiedName(), code), codeFile);
            }
        }

        // Incremented before any output, so the first transition is numbered 1 in every dump.
        iterationCounter++;

        // an invocation that is followed by a stub node it does not point to directly
        if (previousNode instanceof ARInvocation && node instanceof StubNode && !previousNode.getSuccessors().contains(node)) {
            // Keyed by the caller and the type that owns the entered stub. The state before the
            // step is the one brought into the callee, and repeated equal states are stored once.
            invocationStates.put(new InvocationKey((ARInvocation) previousNode, ((StubNode) node).getParent()), stateBefore);
        }
        previousNode = node;

        if (writeTransitions && node instanceof StubNode) {
            // Stub-only transitions are written at once, without waiting for push records.
            appendToFile(formatTransition(node.getId(), node.toString(), stateBefore, stateAfter, workListSize), transitionsMethodsFile);
        }

        if (logTransitions) {
            // Writes the previous transition with any pushes appended to it, then holds this one;
            // the file therefore lags one transition behind until the next call or
            // onAnalysisFinished.
            flushTransitionLog();
            pendingTransitionLog = formatTransition(node.getId(), node.toString(), stateBefore, stateAfter, workListSize);
        }

        updateStubHeatMap(node, stateBefore);

        // Every node passed in must be an AbstractRepresentationNode, or this cast throws.
        ARType type = ((AbstractRepresentationNode) node).getParent();
        if (!visitedTypes.contains(type)) {
            visitedTypes.add(type);
            visitedTypesOrdered.add(type);
        }

        // Collected as a set, so the reached-node count in the report counts distinct nodes.
        reachedNodes.add(node);
    }

    /**
     * Each stub visit is counted twice, once by node id and once by the pair of node and entry
     * state; merge starts an absent key at 1, so three visits to one stub leave its id at 3.
     */
    private void updateStubHeatMap(AnalysisNode node, AnalysisState state) {
        if (node instanceof StubNode) {
            stubHeatMap.merge(node.getId(), 1, Integer::sum);

            IndexedPair<StubNode, AnalysisState> pair = new IndexedPair<>((StubNode) node, state);
            stubStateVisits.merge(pair, 1, Integer::sum);
            ((StubNode)node).getParent();
        }
    }

    @Override
    public final void onAnalysisFinished() {
        flushTransitionLog(); // deliver last transition after loop termination
        StringBuilder report = new StringBuilder();

        // header info
        report.append("Iteration counter: " + iterationCounter);
        // The number printed here is the count of distinct stub ids visited.
        report.append("\nNumber of types encountered during analysis: " + visitedStubIds.size());
        report.append("\n--------------------------------------------------------------------");

        // stub-node heat map
        report.append("\nStub nodes heat map:");
        // Sorted ascending by visit count, so the most visited stubs come last; each id is turned
        // back into its node through AnalysisNode.get.
        for (Map.Entry<Integer, Integer> entry : stubHeatMap.entrySet().stream().sorted(Comparator.comparingInt(Map.Entry::getValue)).collect(Collectors.toList())) {
            StubNode n = (StubNode) AnalysisNode.get(entry.getKey());
            ARType t = n.getParent();
            report.append("\n" + entry.getValue() + "\t\t\t" + t.getName() + "\t\t\t" + t.getFullyQualifiedName() + "\t\t\t" + t.getFilepath());
        }

        report.append("\n--------------------------------------------------------------------");

        // visited types (ordered by first appearance)
        report.append("\nVisited types (ordered by first appearance)\n");
        visitedTypesOrdered.forEach(t -> {
            report.append(t.getFullyQualifiedName() + "\t\t\t" + t.getFilepath()).append("\n");
        });

        report.append("\n--------------------------------------------------------------------");

        // involved files (ordered by first appearance)
        report.append("\nInvolved files (ordered by first appearance):\n");
        // distinct keeps the first occurrence, so files stay in the order their first type was
        // reached.
        List<String> distinctFiles = visitedTypesOrdered.stream().map(ARType::getFilepath).distinct().collect(Collectors.toList());
        for (String path : distinctFiles) {
            report.append(path);
            report.append("\n");
        }

        report.append("\n--------------------------------------------------------------------");
        appendToFile(report.toString(), statisticsFile);


        List<Map.Entry<InvocationKey, Collection<AnalysisState>>> sortedMonomorphicInvocationStates = invocationStates.asMap().entrySet().stream().sorted(Comparator.comparingInt(x -> x.getValue().size())).collect(Collectors.toList());
        Lists.reverse(sortedMonomorphicInvocationStates);

        Map<ARType, Set<AnalysisState>> assignments = invocationStates.asMap().entrySet().stream().collect(Collectors.toMap(
                x -> x.getKey().owner,
                x -> new HashSet<>(x.getValue()),
                Sets::union));

        List<Map.Entry<ARType, Set<AnalysisState>>> sortedAssignments = assignments.entrySet().stream()
                .sorted(Comparator.comparingInt(x -> x.getValue().size())).collect(Collectors.toList());
        Lists.reverse(sortedAssignments);

        // The state map covers every state that received a label during the run, including states
        // labelled from pushes and call stacks.
        if (writeStateMap)
            appendToFile(statesToJson(), stateMapFile);

        // StatsReport reads this logger's package-visible counters. Entries are added in a fixed
        // order, and that order defines the CSV columns.
        StatsReport statsReport = new StatsReport(this);
        statsReport.addEntry("Date", timestamp("yyyy-MM-dd--HH-mm-ss"));

        Optional<Method> testMethod = statsReport.findCallingTestMethod();
        String testMethodName = "failedToResolve";
        // If no annotated test method is found on any thread's stack, the name stays
        // failedToResolve.
        if (testMethod.isPresent()) {
            Method m = testMethod.get();
            testMethodName = m.getDeclaringClass().getName() + "#" + m.getName();
        }

        statsReport.addEntry("Name", testMethodName);
        statsReport.addEntry("#iterations", iterationCounter);
        statsReport.addEntry("#reached nodes", reachedNodes.size());
        statsReport.addEntry("#reached types", visitedTypes.size());

        statsReport.addStubVisitCounts();
        statsReport.addActiveInvocations();
        statsReport.addStubStateStatistics();



        try {
            String tempDir = System.getProperty("java.io.tmpdir");
            File tempRoot = new File(tempDir);
            // One CSV file in the temp directory gathers a row per run. The header is written only
            // when the file is missing, so every run must add the same entries in the same order
            // for rows to match the header.
            File file = new File(tempRoot, "solver_stats_aggregation.csv");

            if (!file.exists())
                Files.write(file.toPath(), statsReport.toCsvHeader().getBytes());
            Files.write(file.toPath(), statsReport.toCsvRow().getBytes(), StandardOpenOption.APPEND);

        } catch (IOException e) {
            System.err.println(e);
        }

    }

    /**
     * Returns the label of a state, assigning the next free one on first sight.
     */
    private String stateName(AnalysisState state) {
        registerState(state);
        return stateNames.get(state);
    }

    @Override
    public final void onStackChanged(Stack<IndexedPair<Integer, AnalysisState>> callStack) {
        // Depth is tracked even when call-stack output is off, because transition lines use it for
        // indentation.
        stackDepth = callStack.size();

        if (writeCallStack && callStack.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("[%d]", iterationCounter));
            for (IndexedPair<Integer, AnalysisState> pair : callStack) {
               builder.append(String.format("[N-%d, %s] -> ", pair.a, stateName(pair.b)));
            }
            // Removes the last arrow, e.g. '[3][N-5, S-0] -> ' becomes '[3][N-5, S-0] ' and keeps
            // its trailing space; the non-empty guard ensures an arrow exists.
            builder.delete(builder.length() - 4, builder.length() - 1);
            appendToFile(builder.toString(), callStackFile);
        }
    }

    private void flushTransitionLog() {
        // Writes the held transition if there is one; it does not clear it, because the next
        // transition replaces it.
        if (null != pendingTransitionLog && !pendingTransitionLog.isEmpty())
            appendToFile(pendingTransitionLog, transitionsFile);
    }

    @Override
    public final void onPush(IndexedPair<Integer, AnalysisState> pair) {
        // The state gets a label even when transition logging is off; when logging is on, the push
        // is appended to the held transition after a tab.
        String push = String.format("Push[N-%d, %s]", pair.a, stateName(pair.b));
        if (logTransitions && null != pendingTransitionLog)
            pendingTransitionLog += "\t" + push;
    }

    private String formatTransition(int nodeId, String nodeDetails, AnalysisState stateBefore, AnalysisState stateAfter, int workListSize) {
        registerState(stateBefore);
        registerState(stateAfter);

        // One dash per stack level, e.g. depth 2 gives '--'.
        String indent = String.join("", Collections.nCopies(stackDepth, "-"));

        // Example at depth 1: '-[12]\tNode[    40]\t   S-0 -->    S-1\tWL-Size[ 3]\t' followed by
        // the node text; node ids and labels are padded to six characters and work-list size to
        // two.
        return String.format("%s[%d]\tNode[%6d]\t%6s --> %6s\tWL-Size[%2d]\t%s",
                indent, iterationCounter, nodeId, stateNames.get(stateBefore), stateNames.get(stateAfter),
                workListSize, nodeDetails);
    }


    private void registerState(AnalysisState state) {
        if (!stateNames.containsKey(state)) {
            // Labels come from the map size before insertion and entries are never removed, so
            // they run S-0, S-1, S-2 without gaps or repeats.
            stateNames.put(state, "S-" + stateNames.size());
        }
    }

    /**
     * Builds one JSON object keyed by state label, using toJsonString for TypeAnalysisState
     * values. The trailing comma is removed when there are entries, and with no states the result
     * is '{}'.
     */
    private String statesToJson() {
        StringBuilder json = new StringBuilder();
        json.append("{");

        for (Map.Entry<AnalysisState, String> entry : stateNames.entrySet()) {
            json.append("\"" + entry.getValue() + "\":");
            json.append((entry.getKey() instanceof TypeAnalysisState ? ((TypeAnalysisState) entry.getKey()).toJsonString() : ""));
            json.append(",");
        }

        if (!stateNames.isEmpty()) {
            json.deleteCharAt(json.length() - 1);
        }

        json.append("}");
        return json.toString();
    }
}
