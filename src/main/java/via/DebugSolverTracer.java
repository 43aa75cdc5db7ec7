/*
 * Traces a solver run by observing each node update, writing optional debug dumps into a fresh
 * directory under the system temp folder and, on reset, writing statistics and a CSV row. Each
 * onUpdate call counts the visit, notes the first appearance of each method scope and, for stub
 * nodes, may dump the reachable expression tree and the method's debug text once per stub id. When
 * the previous node was a CallSite and the current stub is not one of its children, the entry
 * state is stored under that call site and callee in the invocations multimap. Transition lines
 * are held in a pending buffer so that addListener can attach Push entries before the line is
 * written. States get labels S-0, S-1, … in the order they are first seen, and these labels are
 * shared by all output files.
 */
package via;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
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
import java.util.Set;
import java.util.Stack;
import java.util.UUID;
import java.util.stream.Collectors;

public final class DebugSolverTracer<V> implements Observer<V> {
    /**
     * Inter-procedural call map: used to group state flow values from different call-sites.
     */
    final SetMultimap<CallSiteKey, ScopedValueStore<V>> invocations = HashMultimap.create();
    /**
     * Keeps scopes in first-appearance order for the statistics report, while visitedTypeSet gives
     * fast membership checks; onUpdate updates both together.
     */
    private final List<Method2> visitedTypes = new LinkedList<>();
    private Set<Method2> visitedTypeSet = new HashSet<>();
    /**
     * Incremented once per onUpdate, so it equals the number of updates seen and numbers each
     * transition line.
     */
    private int iterationCount = 0;
    /**
     * Previous node passed to onUpdate, compared with the current node to detect a jump from a
     * call site into a callee stub.
     */
    private Expression lastNode = null;
    /**
     * Each instance writes into its own directory, whose name joins a minute-resolution timestamp
     * with a random UUID and no separator; the directory is created lazily by the first append.
     */
    private String debugDir;
    private String transitionsFile;
    private String cfgFile;
    private String stateMapFile;
    private String statisticsFile;
    private String codeFile;
    private String transitionsMethodsFile;
    /**
     * Public switches read on every callback, so they must be set before the solver starts to get
     * complete output.
     */
    public boolean dumpCfg = false;
    public boolean dumpStateMap = false;
    public boolean dumpCode = false;
    public boolean dumpTransitionMethods = false;
    /**
     * Holds the latest transition line until the next onUpdate or onReset, so Push entries from
     * addListener can be appended to it first.
     */
    private String pendingLog = "";
    public boolean recordTransitions = false;
    /**
     * Labels depend on equals/hashCode of the store: equal stores share one label, and the number
     * in a new label is the count of stores named before it.
     */
    private Map<ScopedValueStore<V>, String> stateNames = new HashMap<>();
    /**
     * Stub ids whose cfg/code dumps were already produced, so each stub is dumped at most once.
     */
    private Set<Integer> seenTypeIds = new HashSet<>();
    public Map<Integer, Integer> stubVisitCounts = new HashMap<>();
    /**
     * Counts visits per pair of stub and entry state; visiting the same stub twice with an equal
     * s1 gives a count of 2 for that pair.
     */
    public Map<Pair3<StubNode2, ScopedValueStore<V>>, Integer> stubEntryVisitCounts = new HashMap<>();
    private Set<Expression> reachedNodes = new HashSet<>();

    public DebugSolverTracer() {
        debugDir = System.getProperty("java.io.tmpdir") + File.separator + "SolverDebug_" + currentTimestamp("yyyy-MM-dd--HH-mm") + UUID.randomUUID();
        transitionsFile = debugDir + File.separator + "transitions.txt";
        cfgFile = debugDir + File.separator + "cfg.txt";
        stateMapFile = debugDir + File.separator + "stateMap.json";
        statisticsFile = debugDir + File.separator + "statistics.txt";
        codeFile = debugDir + File.separator + "code.txt";
        transitionsMethodsFile = debugDir + File.separator + "transitionsMethods.txt";
        String callGraphFile = debugDir + File.separator + "callStack.txt";
    }

    /**
     * Creates missing parent directories and the file, then appends the content plus a line
     * separator using the platform default charset; an IOException is printed and swallowed, so
     * tracing never interrupts the solver.
     */
    private static void appendToFile(String content, String path) {
        File f = new File(path);
        try {
            if (!f.exists()) {
                if (f.getParentFile() != null && !f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }

                f.createNewFile();
            }

            // Append mode keeps earlier output, and every call opens and closes the file, so
            // content is flushed at once and nothing is lost if the process stops.
            try (FileOutputStream fos = new FileOutputStream(f, true);
                 OutputStreamWriter osw = new OutputStreamWriter(fos);
                 BufferedWriter bw = new BufferedWriter(osw)) {
                bw.write(content);
                bw.newLine();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String currentTimestamp(String pattern) {
        return LocalDateTime
                .now()
                .format(DateTimeFormatter.ofPattern(pattern));
    }


    @Override
    public final void onUpdate(Expression n, ScopedValueStore<V> s1, ScopedValueStore<V> s2, int numUpdates) {
        if (n instanceof StubNode2) {
            if (!this.seenTypeIds.contains(n.getId())) {
                this.seenTypeIds.add(n.getId());
                if (this.dumpCfg) {
                    StubNode2 stub = (StubNode2) n;
                    // first, append owner and type name iff the owner is known and its name differs from the type name
                    StringBuilder sb = new StringBuilder();
                    // The owner header is written only when the owner exists, has a non-empty
                    // simple name and that name differs from the scope's name.
                    if (stub.getScope().getOwner() != null
                            && !stub.getScope().getOwner().getSimpleName().isEmpty()
                            && !stub.getScope().getOwner().getSimpleName().equals(stub.getScope().getSimpleName())) {
                        sb.append("\t").append(stub.getScope().getOwner().getSimpleName()).append(".").append(stub.getScope().getSimpleName()).append(System.lineSeparator());
                    }
                    // do right-depth-first traversal from given root
                    Stack<Expression> stack = new Stack<>();
                    // The seen set makes shared or cyclic children print once; children are pushed
                    // in list order and popped last-first, so the last child is explored first.
                    stack.add(stub);
                    Set<Expression> seen = Sets.newHashSet();
                    while (!stack.isEmpty()) {
                        Expression cursor = stack.pop();
                        if (!seen.contains(cursor)) {
                            seen.add(cursor);
                            stack.addAll(cursor.getChildren());

                            // append content for file `cfg.txt`
                            sb.append("ID:").append(cursor.getId()).append("\t").append(cursor).append(System.lineSeparator());
                        }
                    }
                    sb.append("\n--------------------------------------------------------------------");
                    appendToFile(sb.toString(), this.cfgFile);
                }
                if (this.dumpCode) {
                    Method2 scope = n.getScope();
                    String txt = scope.toDebugString(false);
                    // Multiline regex strips every empty or whitespace-only line from the debug
                    // text before it is written.
                    txt = txt.replaceAll("(?m)^[ \t]*\r?\n", "");
                    txt += "\n--------------------------------------------------------------------";
                    appendToFile(String.format("[%s]\n%s", scope.getQualifiedName(), txt), this.codeFile);
                }
            }
        }

        // Counted before formatting, so the first transition is labelled [1].
        iterationCount++;
        // A stub that follows a CallSite but is not its direct child is taken as entry into the
        // callee; the multimap's set semantics store each distinct entry state once per call-site
        // and callee pair.
        boolean entryNode = lastNode instanceof CallSite && n instanceof StubNode2 && !lastNode.getChildren().contains(n);
        if (entryNode) {
            invocations.put(new CallSiteKey((CallSite) lastNode, n.getScope()), s1);
        }
        // Must be updated after the entry check, which needs the previous node.
        lastNode = n;
        if (this.dumpTransitionMethods && n instanceof StubNode2) {
            appendToFile(formatTransition(n.getId(), n.toString(), s1, s2, numUpdates), this.transitionsMethodsFile);
        }
        // Writes the previous buffered line before replacing it, so every transition is written
        // exactly once, together with the Push entries added since.
        if (recordTransitions) {
            flushPendingLog();
            pendingLog = formatTransition(n.getId(), n.toString(), s1, s2, numUpdates);
        }
        // update stats
        if (n instanceof StubNode2) {
            // Only stub ids are counted here, which the heat map in onReset relies on when it
            // casts findById results to StubNode2.
            stubVisitCounts.merge(n.getId(), 1, Integer::sum);
            stubEntryVisitCounts.merge(new Pair3<>((StubNode2) n, s1), 1, Integer::sum);
        }
        Method2 scope = n.getScope();
        if (!this.visitedTypeSet.contains(scope)) {
            this.visitedTypeSet.add(scope);
            this.visitedTypes.add(scope);

        }
        reachedNodes.add(n);
    }

    @Override
    public final void onReset() {
        // Writes the last buffered transition, which no later onUpdate would write.
        flushPendingLog();
        // store statistics about visited stubs.
        StringBuilder sb = new StringBuilder();
        sb.append("Iteration counter: ").append(this.iterationCount).append("\nNumber of types encountered during analysis: ").append(this.seenTypeIds.size());
        sb.append("\n--------------------------------------------------------------------");
        sb.append("\nStub nodes heat map:");
        // Sorted ascending by visit count, so the most visited stubs appear at the end of the heat
        // map.
        List<Map.Entry<Integer, Integer>> sortedHeat = this.stubVisitCounts.entrySet()
                .stream()
                .sorted(Comparator.comparingInt(Map.Entry::getValue))
                .collect(Collectors.toList());
        for (Map.Entry<Integer, Integer> stub : sortedHeat) {
            StubNode2 node = (StubNode2) Expression.findById(stub.getKey());
            Method2 scope = node.getScope();
            sb.append("\n").append(stub.getValue()).append("\t\t\t").append(scope.getSimpleName()).append("\t\t\t").append(scope.getQualifiedName()).append("\t\t\t").append(scope.getFilePath());
        }
        sb.append("\n--------------------------------------------------------------------");
        sb.append("\nVisited types (ordered by first appearance)\n");
        for (Method2 scope : this.visitedTypes) {
            sb.append(scope.getQualifiedName()).append("\t\t\t").append(scope.getFilePath()).append("\n");
        }
        sb.append("\n--------------------------------------------------------------------");
        sb.append("\nInvolved files (ordered by first appearance):\n");
        // distinct keeps the first occurrence of each path, which keeps the files in
        // first-appearance order.
        List<String> visitedFiles = this.visitedTypes.stream().map(Method2::getFilePath).distinct().collect(Collectors.toList());
        for (String file : visitedFiles) {
            sb.append(file);
            sb.append("\n");
        }
        sb.append("\n--------------------------------------------------------------------");
        appendToFile(sb.toString(), this.statisticsFile);
        // find method with most incoming invocations
        List<Map.Entry<CallSiteKey, Collection<ScopedValueStore<V>>>> sortedEntries = this.invocations.asMap().entrySet().stream()
                .sorted(Comparator.comparingInt(e -> e.getValue().size()))
                .collect(Collectors.toList());
        // reverse list to get descending order
        Collections.reverse(sortedEntries);


        // analyze re-entrancy
        Map<Method2, Set<ScopedValueStore<V>>> groupedMap = DebugSolverTracer.this.invocations.asMap().entrySet()
                .stream()
                .collect(Collectors.toMap(// key mapper
                        e -> e.getKey().method,
                        // value mapper
                        e -> (Set<ScopedValueStore<V>>) new HashSet<>(e.getValue()),
                        // merge function
                        Sets::union
                ));
        // Ranks methods by the number of distinct entry states over all their call sites, largest
        // first; for example, states {S-1,S-2} from one call site and {S-2} from another merge
        // through Sets::union into a set of size 2.
        List<Map.Entry<Method2, Set<ScopedValueStore<V>>>> sortedReentrancyList = groupedMap.entrySet()
                .stream()
                .sorted(Comparator.comparingInt(e -> e.getValue().size()))
                .collect(Collectors.toList());
        // reverse list to get descending order
        Collections.reverse(sortedReentrancyList);

        // Written after all other output has been produced, so the map contains every label used
        // in the transition files.
        if (this.dumpStateMap) {
            appendToFile(serializeStateMap(), this.stateMapFile);
        }
        // evaluation section
        SolverStatistics stats = new SolverStatistics(this);
        // The order of addEntry calls fixes the CSV column order, so the header and the value rows
        // stay aligned only while that order is unchanged.
        stats.addEntry("Date", currentTimestamp("yyyy-MM-dd--HH-mm-ss"));
        // Uses the first annotated test method found on any live thread's stack, or the text
        // failedToResolve if none is found.
        stats.addEntry("Name", stats.findTestMethod().map(m -> m.getDeclaringClass().getName() + "#" + m.getName()).orElse("failedToResolve"));
        // count iterations, reached nodes and reached types
        stats.addEntry("#iterations", this.iterationCount);
        stats.addEntry("#reached nodes", reachedNodes.size());
        stats.addEntry("#reached types", this.visitedTypeSet.size());

        stats.recordStubVisits();
        stats.recordActiveInvocations();
        stats.recordStubStatistics();

        // append to file (and create it with a csv header if it doesn't exist yet)
        try {
            String tmpdir = System.getProperty("java.io.tmpdir");
            // The aggregation CSV sits directly in the temp folder rather than in debugDir, so
            // rows from separate runs collect in one file.
            File statsCsv = new File(new File(tmpdir), "solver_stats_aggregation.csv");
            // check if file exists and add CSV header if not
            if (!statsCsv.exists()) {
                // The header is written only when the file is missing; the value row that follows
                // is appended in both cases.
                Files.write(statsCsv.toPath(), stats.formatEntryKeys().getBytes());
            }
            // append stats entry in both cases
            Files.write(statsCsv.toPath(), stats.formatEntryValues().getBytes(), StandardOpenOption.APPEND);
        } catch (IOException err) {
            // A failed CSV write is reported on stderr and does not stop the reset.
            System.err.println(err);
        }
    }

    private void flushPendingLog() {
        // Skips the write when no transition has been buffered yet.
        if (pendingLog != null && !pendingLog.isEmpty()) {
            appendToFile(pendingLog, transitionsFile);
        }
    }

    @Override
    public final void addListener(Pair3<Integer, ScopedValueStore<V>> target) {
        registerState(target.second);
        String log = String.format("Push[N-%d, %s]", target.first, stateNames.get(target.second));
        // Push entries are kept only while transitions are recorded, joined to the current line
        // with tabs.
        if (recordTransitions && pendingLog != null) {
            pendingLog += "\t" + log;
        }

    }

    /**
     * Builds one line such as "[12]\tNode[    40]\t   S-0 -->    S-3\tWL-Size[ 5]\t<node text>",
     * registering both states first so neither label is null.
     */
    private String formatTransition(int node, String beautification, ScopedValueStore<V> s1, ScopedValueStore<V> s2, int numUpdate) {
        registerState(s1);
        registerState(s2);
        String prefix = String.join("", Collections.nCopies(0, "-"));
        return String.format("%s[%d]\tNode[%6d]\t%6s --> %6s\tWL-Size[%2d]\t%s",
                prefix, iterationCount, node, stateNames.get(s1), stateNames.get(s2), numUpdate, beautification);
    }

    private void registerState(ScopedValueStore<V> s) {
        if (!stateNames.containsKey(s)) {
            // For example, the third new store gets "S-2", because two entries exist when it is
            // added.
            stateNames.put(s, "S-" + stateNames.size());
        }
    }

    /**
     * Builds a JSON-style object with one key per state label; the value is the describe() output
     * of TypeAnalysisState2 instances, inserted as it is.
     */
    private String serializeStateMap() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        for (Map.Entry<ScopedValueStore<V>, String> entry : stateNames.entrySet()) {
            sb.append("\"");
            sb.append(entry.getValue()); // key
            sb.append("\":");
            ScopedValueStore state = entry.getKey();
            sb.append(state instanceof TypeAnalysisState2 ? ((TypeAnalysisState2) entry.getKey()).describe() : "");
            sb.append(","); // comma
        }
        // With no states, the builder holds only "{", so the guard prevents that brace from being
        // deleted and the result is "{}".
        if (!stateNames.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1); // remove trailing comma
        }
        sb.append("}");
        return sb.toString();
    }
}
