package via;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.ibm.wala.classLoader.IBytecodeMethod;
import com.ibm.wala.types.ClassLoaderReference;

import org.lorlerix.agent.via.api.InvocationType;

import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

/**
 * Turns the shortest paths of a call graph, from its entry nodes to the methods of a
 * vulnerability's elements ("pkg.Cls:method"), into traces. A trace lists the vulnerable method
 * first and the entry method last, as the rough traces do.
 */
public final class TraceResultBuilder {

    private final Map<String, Set<String>> traceIndex;

    public TraceResultBuilder(Map<String, Set<String>> traceIndex) {
        this.traceIndex = traceIndex;
    }

    public GlobalAnalysisResult build(CallGraph callGraph, AnalysisLibVulnerability libVulnerability) {
        GlobalAnalysisResult result = new GlobalAnalysisResult();
        Map<CallGraphNode3, CallGraphNode3> parents = new HashMap<>();
        Deque<CallGraphNode3> queue = new ArrayDeque<>();
        for (CallGraphNode3 entry : callGraph.getVertices()) {
            // A seed is its own parent; toTrace stops at such a node, and putIfAbsent lists each
            // vertex once.
            if (parents.putIfAbsent(entry, entry) == null) queue.add(entry);
        }
        // Nodes in visiting order, so an element's traces come in that order.
        List<CallGraphNode3> reached = new ArrayList<>();
        // Breadth-first, so the first parent recorded for a node lies on a shortest path.
        while (!queue.isEmpty()) {
            CallGraphNode3 node = queue.poll();
            reached.add(node);
            Iterator<?> successors = callGraph.successorsOf(node);
            while (successors != null && successors.hasNext()) {
                CallGraphNode3 next = (CallGraphNode3) successors.next();
                // putIfAbsent keeps the first parent, so each node is queued at most once.
                if (parents.putIfAbsent(next, node) == null) queue.add(next);
            }
        }
        for (VulnerableElement element : libVulnerability.getElementsCopy()) {
            AnalysisVulnerableElement vulnerableElement = new AnalysisVulnerableElement(element.getElement());
            for (CallGraphNode3 node : reached) {
                // Every reached node that matches gives a trace of its own.
                if (matches(element, node.getMethodRef())) {
                    vulnerableElement.getVulnerableTraces().add(toTrace(callGraph, libVulnerability, node, parents));
                }
            }
            // An element with no trace is left out of the result.
            if (!vulnerableElement.getVulnerableTraces().isEmpty()) {
                result.add(libVulnerability.getSha1(), vulnerableElement);
            }
        }
        return result;
    }

    private static AnalysisVulnerabilityTrace toTrace(CallGraph callGraph, AnalysisLibVulnerability libVulnerability, CallGraphNode3 node,
                                                      Map<CallGraphNode3, CallGraphNode3> parents) {
        AnalysisVulnerabilityTrace trace = new AnalysisVulnerabilityTrace(libVulnerability.getVulnerability());
        CallGraphNode3 callee = null;
        // Follows parent links from the matched node up to a node that is its own parent.
        for (CallGraphNode3 it = node; ; it = parents.get(it)) {
            RouteTarget method = it.getMethodRef();
            trace.add(new AnalysisCodeInvocation(invocationTypeOf(method), nameOf(method), classNameOf(method),
                    callee == null ? -1 : lineOfCall(callGraph, it, callee)));
            if (parents.get(it) == it) break;
            callee = it;
        }
        return trace;
    }

    /**
     * An element names a class, or a class and a method; the class may be given without its
     * package.
     */
    private static boolean matches(VulnerableElement element, RouteTarget method) {
        String className = element.getClassName();
        String declaring = classNameOf(method);
        // Example: element class "B" matches declaring class "a.B" but not "a.AB", since the dot
        // before it is required.
        boolean classMatches = declaring.equals(className) || declaring.endsWith("." + className);
        // A null method matches every method of the class; otherwise the name alone is compared,
        // so all overloads match.
        return classMatches && (element.getMethod() == null || element.getMethod().equals(method.getName().toString()));
    }

    private static String classNameOf(RouteTarget method) {
        // '$' becomes '.', so a nested class name ends in ".C" rather than "$C".
        return CallGraphUtils.classNameOf(method.getOwnerClass()).replace('$', '.');
    }

    private static String nameOf(RouteTarget method) {
        // Example: "a.B:m", without descriptor, so overloads share one name.
        return classNameOf(method) + ":" + method.getName();
    }

    private static InvocationType invocationTypeOf(RouteTarget method) {
        ClassLoaderReference loader = method.getOwnerClass().getClassLoader().getReference();
        // The Application loader gives APPLICATION, Primordial (the JDK) gives FRAMEWORK, and any
        // other loader gives EXTENSION.
        return loader.equals(ClassLoaderReference.Application) ? InvocationType.APPLICATION
                : loader.equals(ClassLoaderReference.Primordial) ? InvocationType.FRAMEWORK : InvocationType.EXTENSION;
    }

    /**
     * The source line of the caller's first call site that may call the callee (a site's pc is its
     * bytecode offset); -1 when the graph or the class file does not tell.
     */
    private static int lineOfCall(CallGraph callGraph, CallGraphNode3 caller, CallGraphNode3 callee) {
        Iterator<CallSiteRef> sites = callGraph.edgesBetween(caller, callee);
        // Only bytecode methods have line tables; every other method gives -1.
        if (sites == null || !sites.hasNext() || !(caller.getMethodRef().method instanceof IBytecodeMethod)) return -1;
        IBytecodeMethod<?> method = (IBytecodeMethod<?>) caller.getMethodRef().method;
        try {
            // Only the first call site of the edge is used, even when several sites call the
            // callee.
            return method.getLineNumber(sites.next().pc);
        } catch (Exception e) {
            // Any failure reading the line table gives -1 rather than losing the trace.
            return -1;
        }
    }
}
