/*
 * Collects named measurements from a DebugSolverTracer run as an ordered list of key/value pairs.
 * The tracer adds entries directly, and the record methods read its counters and invocation map.
 * formatEntryKeys and formatEntryValues join the keys and the values in the same order, giving a
 * CSV header and a matching row. findTestMethod looks through the stacks of all live threads for a
 * method carrying an annotation whose text contains "Test".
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

final class SolverStatistics {
    /**
     * A list is used so that insertion order defines the column order.
     */
    private final List<Pair3<String, Object>> entries;
    final DebugSolverTracer<?> solver;

    SolverStatistics(DebugSolverTracer<?> solver) {
        this.solver = solver;
        this.entries = new LinkedList<>();
    }

    final void recordActiveInvocations() {
        // Sums the set sizes over all call-site keys, so a state that enters a method from two
        // call sites counts twice.
        addEntry("#active-invocations", solver.invocations.asMap().values().stream().mapToInt(Collection::size).sum());
    }

    final void recordStubVisits() {
        addEntry("#stub-visits", solver.stubVisitCounts.values().stream().mapToInt(v -> v).sum());
        // Counts visits only to stubs whose scope's simple name equals WSCollection, ignoring
        // letter case.
        addEntry("#stub-visits-from-core",
                solver.stubVisitCounts.entrySet().stream()
                        .filter(n -> ((StubNode2) Expression.findById(n.getKey())).getScope().getSimpleName().equalsIgnoreCase("WSCollection"))
                        .mapToInt(Map.Entry::getValue)
                        .sum());
    }

    final void recordStubStatistics() {
        // getAverage returns 0.0 when nothing was counted, so an empty run still yields "0.00"
        // under the default locale's formatting.
        IntSummaryStatistics stats = solver.stubEntryVisitCounts.values().stream().mapToInt(val -> val).summaryStatistics();
        // max is null when no stub was visited, which leads to the 0 and n/a fallbacks below.
        Map.Entry<? extends Pair3<StubNode2, ?>, Integer> max = solver.stubEntryVisitCounts.entrySet()
                .stream()
                .max(Comparator.comparingInt(Map.Entry::getValue))
                .orElse(null);
        addEntry("avg stubNodeXstateAtEntry visits", String.format("%.2f", stats.getAverage()));
        addEntry("max stubNodeXstateAtEntry visits count", max == null ? 0 : max.getValue());
        addEntry("max stubNodeXstateAtEntry visits type", max == null ? "n/a" : max.getKey().first.getScope().getQualifiedName());
    }

    final String formatEntryValues() {
        return entries.stream()
                .map(i -> i.second)
                .map(Object::toString)
                .collect(Collectors.joining(", ")) + System.lineSeparator();

    }

    final void addEntry(String key, Object value) {
        entries.add(new Pair3<>(key, value));
    }

    /**
     * Threads come from an unordered map, so when several threads run tests, which one supplies
     * the method is not fixed.
     */
    final Optional<Method> findTestMethod() {
        return Thread.getAllStackTraces().values().stream()
                .map(trace -> findAnnotatedMethod(trace, str -> str.toString().contains("Test")))
                .filter(Objects::nonNull)
                .findFirst();
    }

    /**
     * Matches methods by name only among public methods, including inherited ones, so overloads
     * are indistinguishable. A ClassNotFoundException for any frame ends the whole scan with null.
     */
    private static Method findAnnotatedMethod(StackTraceElement[] trace, Predicate<Annotation> match) {
        try {
            for (StackTraceElement element : trace) {
                Class<?> clazz = Class.forName(element.getClassName());
                String methodName = element.getMethodName();
                for (Method method : clazz.getMethods()) {
                    if (method.getName().equals(methodName)
                            && Arrays.stream(method.getDeclaredAnnotations()).anyMatch(match)) {
                        return method;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            return null;
        }
        return null;
    }

    final String formatEntryKeys() {
        return entries.stream()
                .map(i -> i.first)
                .map(String::toString)
                .collect(Collectors.joining(", ")) + System.lineSeparator();
    }
}
