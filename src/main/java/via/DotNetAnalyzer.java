package via;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.AnalysisVulnerabilityElements;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

import org.lorlerix.agent.via.api.InvocationType;

/**
 * The .NET analysis. The application's C# sources are parsed by the C# parser tool (DotNetParser,
 * run through dotnet) and the type-inference engine (AnalyzerBuilder, with CSharpAnalyzer) follows
 * the calls from the application's Main methods through its classes. Each call of a vulnerable
 * method of a library (element "Namespace.Class:Method") that a method the engine reaches makes is
 * reported with the calls that reach it. The tool's folder is dotNet/ArParser, or the system
 * property lorlerix.dotnet.parser.
 */
public final class DotNetAnalyzer extends BaseAnalyzer {

    public static final String PARSER_PROPERTY = "lorlerix.dotnet.parser";
    private static final String ENTRY_METHOD = "Main";

    public DotNetAnalyzer(AnalysisSettings settings) {
        super(settings);
    }

    @Override
    public GlobalAnalysisResult analyzeGlobal(AnalysisResult response) {
        return analyze(Paths.get(response.projectVersion), response.vulnerabilities);
    }

    @Override
    public StringSetIndex scanApplication(AnalysisResult ar, String dependencyCP, File dotDir, DotGraphCache dotGraphCache, Map<Path, String> dependencies) {
        throw new UnsupportedOperationException(".NET sources are analysed through their parsed calls");
    }

    @Override
    protected Pair2<GlobalAnalysisResult, Boolean> analyzeEntryClass(AnalysisLibVulnerability libVulnerability, int entryClassCount, float analysisCount, RoughEntry entryClass) {
        throw new UnsupportedOperationException(".NET sources are analysed through their parsed calls");
    }

    @Override
    public boolean isAcceptedFile(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".csproj") || name.endsWith(".sln") || name.endsWith(".cs");
    }

    /**
     * adds to the global result the vulnerable methods that the application at appPath (its folder,
     * or a file in it such as its .csproj) calls
     */
    @SneakyThrows
    public GlobalAnalysisResult analyze(Path appPath, AnalysisVulnerabilityElements elements) {
        GlobalAnalysisResult result = getGlobalResult();
        // With no elements nothing can match, so the result is returned unchanged and the parser
        // is never started.
        if (elements == null || elements.isEmpty()) return result;
        // A file such as the .csproj stands for its folder.
        Path appDir = Files.isDirectory(appPath) ? appPath : appPath.toAbsolutePath().getParent();
        // The system property, when set, replaces the default tool folder.
        File parserDir = new File(System.getProperty(PARSER_PROPERTY, PathResolver.resolve("dotNet/ArParser")));
        DotNetParser parser = new DotNetParser(parserDir, logger::log);
        parser.reset();
        // The stop check passes once the configured timeout has run out from this point on.
        long deadline = System.currentTimeMillis() + config.timeoutMillis;
        // Files in any folder named exactly obj or bin, at any depth, are left out; the separators
        // on both sides keep a folder such as "objects" in.
        AnalyzerBuilder builder = new AnalyzerBuilder(Language2.DotNet, appDir.toString(), new AnalysisContext3(),
                logger::log, parser, progress -> System.currentTimeMillis() > deadline,
                file -> !file.getPath().contains(File.separator + "obj" + File.separator)
                        && !file.getPath().contains(File.separator + "bin" + File.separator));
        List<Method2> methods = builder.analyzer.collectModuleSet().stream()
                .flatMap(file -> file.getDescendants().stream()).filter(scope -> scope instanceof MethodNode)
                .collect(Collectors.toList());
        // Every method named Main, in any class, is an entry.
        List<Method2> entries = methods.stream().filter(method -> ENTRY_METHOD.equals(method.getName())).collect(Collectors.toList());
        // Simple class names only, used to tell the application's own classes from library owners.
        Set<String> classes = builder.analyzer.collectModuleSet().stream().flatMap(file -> file.getDescendants().stream())
                .filter(scope -> scope instanceof ClassDeclaration).map(Method2::getName).collect(Collectors.toSet());
        // Must run before callersFrom, which reads the calls the engine records on each method.
        builder.analyze(entries);
        for (Method2 method : methods) {
            // Methods that no entry reaches are skipped.
            List<Method2> callers = callersFrom(entries, method);
            if (callers == null) continue;
            for (Expression statement : method.getCalls()) {
                // Only calls whose receiver is assigned from "Owner.Method" with a plain name as
                // owner are checked.
                BinaryNode assigned = statement instanceof MethodInvocation2 ? calledMember(statement, ((MethodInvocation2) statement).receiver) : null;
                MemberExpression2 called = assigned == null ? null : (MemberExpression2) assigned.right;
                if (called == null || !(called.target instanceof TextNode)) continue;
                BinaryNode qualified = calledMember(assigned, called.target);
                // With a qualified owner, the owner is the member name of that earlier assignment.
                String owner = qualified == null ? called.target.getText() : ((MemberExpression2) qualified.right).name;
                // an unqualified owner that the application declares is its own class
                if (qualified == null && classes.contains(owner)) continue;
                // A null qualifier makes reportVulnerable match on the simple class name alone.
                reportVulnerable(result, elements, (CallSite) statement, owner, qualified == null ? null : qualifier(qualified), called.name, callers);
            }
        }
        return result;
    }

    /**
     * the assignment of the member that a call names, "Owner.Method", to the call's receiver: the parser
     * flattens it so, linked ahead of the call, and a qualified owner, "Namespace.Owner", the same way
     * ahead of that assignment; null when the name is not so assigned
     */
    private static BinaryNode calledMember(Expression at, Expression name) {
        // Predecessors are walked in link order, and the first matching assignment wins.
        for (Expression before : at.getPredecessors()) {
            if (before instanceof BinaryNode && ((BinaryNode) before).right instanceof MemberExpression2
                    && ((BinaryNode) before).left.getText().equals(name.getText())) {
                return (BinaryNode) before;
            }
        }
        return null;
    }

    /** the name that qualifies the owner an assignment names, "Namespace" of "Namespace.Owner" */
    private static String qualifier(BinaryNode assigned) {
        Expression target = ((MemberExpression2) assigned.right).target;
        BinaryNode before = calledMember(assigned, target);
        // The qualifier is built outermost first. Example: for "A.B.Owner" it is "A.B".
        return before == null ? target.getText() : qualifier(before) + "." + ((MemberExpression2) before.right).name;
    }

    /**
     * the methods through which the engine's calls reach the method from an entry, the method first and
     * its entry last (each with the call it makes next); null when no call reaches it
     */
    private static List<Method2> callersFrom(List<Method2> entries, Method2 method) {
        // A breadth-first walk from the method up through its callers. Each caller maps to the
        // callee it was first found from, so the path found has the fewest calls. The map also
        // marks visited methods, which ends loops through recursion.
        Map<Method2, Method2> callees = new HashMap<>();
        LinkedList<Method2> work = new LinkedList<>(Collections.singleton(method));
        callees.put(method, null);
        while (!work.isEmpty()) {
            Method2 callee = work.poll();
            // A method that is itself an entry gives the one-element path [method].
            if (entries.contains(callee)) {
                List<Method2> path = new LinkedList<>();
                // Following the map from the entry toward the method and prepending each step puts
                // the method first; the walk stops at the method, whose value is null.
                for (Method2 at = callee; at != null; at = callees.get(at)) path.add(0, at);
                return path;
            }
            for (CallSite call : callee.typeEntry().sources) {
                Method2 caller = call.getMethod();
                if (caller == null || callees.containsKey(caller)) continue;
                callees.put(caller, callee);
                work.add(caller);
            }
        }
        return null;
    }

    private void reportVulnerable(GlobalAnalysisResult result, AnalysisVulnerabilityElements elements, CallSite call,
                                  String owner, String qualifier, String calledMethod, List<Method2> callers) {
        elements.getSha1ToElements().forEach((sha1, libVulnerabilities) -> {
            for (AnalysisLibVulnerability libVulnerability : libVulnerabilities) {
                for (VulnerableElement element : libVulnerability.getElementsCopy()) {
                    String className = element.getClassName();
                    // Matches when the method names are equal and the owner equals the class name
                    // after its last dot. With a qualifier, the full class name must also equal
                    // qualifier + "." + owner. Example: class N.C matches calls C.M and N.C.M, but
                    // not X.C.M.
                    if (className == null || !calledMethod.equals(element.getMethod())
                            || !owner.equals(className.substring(className.lastIndexOf('.') + 1))
                            || qualifier != null && !className.equals(qualifier + "." + owner)) continue;
                    AnalysisVulnerabilityTrace trace = new AnalysisVulnerabilityTrace(libVulnerability.getVulnerability());
                    trace.add(new AnalysisCodeInvocation(InvocationType.EXTENSION, className + "." + calledMethod, null, 0));
                    CallSite at = call;
                    for (int i = 0; i < callers.size(); i++) {
                        Method2 method = callers.get(i);
                        if (i > 0) at = callSiteOf(method, callers.get(i - 1));
                        Position2 position = at == null ? null : at.getPosition();
                        trace.add(new AnalysisCodeInvocation(InvocationType.APPLICATION, method.getQualifiedName(),
                                method.getPath(), position == null ? 0 : position.line));
                    }
                    Collection<AnalysisVulnerableElement> reached = result.getSha1ToVulnerableElements().get(sha1);
                    AnalysisVulnerableElement target = reached == null ? null : reached.stream()
                            .filter(r -> r.getElement().equals(element.getElement())).findFirst().orElse(null);
                    // One vulnerable element per sha1 and element, created on the first hit.
                    if (target == null) {
                        target = new AnalysisVulnerableElement(element.getElement());
                        result.add(sha1, target);
                    }
                    // Traces equal to one already held are not added again.
                    if (!target.getVulnerableTraces().contains(trace)) target.getVulnerableTraces().add(trace);
                }
            }
        });
    }

    /** the call of the callee that the caller makes, as the engine recorded it */
    private static CallSite callSiteOf(Method2 caller, Method2 callee) {
        // Methods are compared by identity, and the first recorded call wins.
        return callee.typeEntry().sources.stream().filter(call -> call.getMethod() == caller).findFirst().orElse(null);
    }
}
