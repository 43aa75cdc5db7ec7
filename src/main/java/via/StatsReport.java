/*
 * Builds one summary row for a solver run from a SolverDebugLogger's counters. The logger adds
 * named entries in order, then asks for a CSV header and a CSV row. Both are produced from the
 * same entry list, so names and values line up column by column. It can also search the stacks of
 * all live threads for an annotated test method to name the run.
 */
package via;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.IntSummaryStatistics;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.ar.nodes.StubNode;

final class StatsReport {
    final SolverDebugLogger debugger;
    /**
     * Name and value pairs in insertion order; that order becomes the column order.
     */
    private final List<IndexedPair<String, Object>> entries;

    StatsReport(SolverDebugLogger debugger) {
        this.debugger = debugger;
        this.entries = new LinkedList<>();
    }

    final void addActiveInvocations() {
        // Sum over all invocation keys of the distinct entry states recorded for each.
        entries.add(new IndexedPair<>("#active-invocations", debugger.invocationStates.asMap().values().stream().mapToInt(Collection::size).sum()));
    }

    final void addStubVisitCounts() {
        entries.add(new IndexedPair<>("#stub-visits",
                debugger.stubHeatMap.values().stream().mapToInt(x -> x).sum()));

        // Counts only visits to stubs whose file declares a type named WSCollection, ignoring
        // case.
        entries.add(new IndexedPair<>("#stub-visits-from-core",
                debugger.stubHeatMap.entrySet().stream()
                .filter(entry -> {
                    StubNode n = (StubNode) AnalysisNode.get(entry.getKey());
                    return n.getARFile().getDeclarations().stream().anyMatch(type -> type.getName().equalsIgnoreCase("WSCollection"));
                })
                .mapToInt(Map.Entry::getValue)
                .sum()));
    }

    final void addStubStateStatistics() {
        // Statistics over the visit count of each stub and entry-state pair; with no pairs the
        // average is 0.0 and the max fields fall back to 0 and n/a.
        IntSummaryStatistics stats = debugger.stubStateVisits.values().stream().mapToInt(x -> x).summaryStatistics();
        Map.Entry<IndexedPair<StubNode, AnalysisState>, Integer> maxEntry = debugger.stubStateVisits.entrySet().stream()
                .max(Comparator.comparingInt(Map.Entry::getValue))
                .orElse(null);

        entries.add(new IndexedPair<>("avg stubNodeXstateAtEntry visits", String.format("%.2f", stats.getAverage())));
        entries.add(new IndexedPair<>("max stubNodeXstateAtEntry visits count", maxEntry == null ? 0 : maxEntry.getValue()));
        entries.add(new IndexedPair<>("max stubNodeXstateAtEntry visits type", maxEntry == null ? "n/a" : maxEntry.getKey().a.getParent().getFullyQualifiedName()));
    }

    final String toCsvRow() {
        // Values are written with toString and joined by a comma and a space.
        return entries.stream().map(x -> x.b).map(Object::toString).collect(Collectors.joining(", ")) + System.lineSeparator();
    }

    final void addEntry(String name, Object value) {
        entries.add(new IndexedPair<>(name, value));
    }

    @SuppressWarnings("unchecked")
    final Optional<Method> findCallingTestMethod() {
        Collection<StackTraceElement[]> stackTraces = Thread.getAllStackTraces().values();

        // Any annotation whose text form contains Test counts as a test marker.
        Predicate pred = (Predicate<Annotation>) ann -> ann.toString().contains("Test");

        Optional<Method> method = stackTraces.stream().map(stackTrace -> findTestMethod(stackTrace, pred)).filter(Objects::nonNull).findFirst();
        return method;
    }

    private static Method findTestMethod(StackTraceElement[] stackTrace, Predicate<Annotation> filter) {
        try {
            for (StackTraceElement element : stackTrace) {
                // Frames are matched by class and method name only, against the public methods of
                // the class. If any frame's class cannot be loaded, the search of that stack stops
                // and yields null.
                Class<?> declaringClass = Class.forName(element.getClassName());
                String methodName = element.getMethodName();

                for (Method method : declaringClass.getMethods()) {
                    if (method.getName().equals(methodName)) {
                        Annotation[] annotations = method.getDeclaredAnnotations();
                        if (Arrays.stream(annotations).anyMatch(filter)) {
                            return method;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        }

        return null;
    }

    final String toCsvHeader() {
        return entries.stream().map(x -> x.a).map(String::toString).collect(Collectors.joining(", ")) + System.lineSeparator();
    }
}
