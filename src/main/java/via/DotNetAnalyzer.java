package via;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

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
 * run through dotnet) into classes, methods and the calls each method makes. From the application's
 * Main methods the calls are followed through the application's own methods, and each call of a
 * vulnerable method of a library (element "Namespace.Class:Method") is reported with the calls that
 * reach it. The tool's folder is dotNet/ArParser, or the system property lorlerix.dotnet.parser.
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

    /** adds to the global result the vulnerable methods that the application at appPath calls */
    @SneakyThrows
    public GlobalAnalysisResult analyze(Path appPath, AnalysisVulnerabilityElements elements) {
        GlobalAnalysisResult result = getGlobalResult();
        if (elements == null || elements.isEmpty()) return result;
        File parserDir = new File(System.getProperty(PARSER_PROPERTY, PathResolver.resolve("dotNet/ArParser")));
        DotNetParser parser = new DotNetParser(parserDir, logger::log);
        parser.reset();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(appPath)) {
            sources = files.filter(p -> p.toString().endsWith(".cs"))
                    .filter(p -> !p.toString().contains(File.separator + "obj" + File.separator)
                            && !p.toString().contains(File.separator + "bin" + File.separator))
                    .collect(Collectors.toList());
        }
        Map<String, List<MethodNode>> methodsByName = new HashMap<>();
        for (Path source : sources) {
            for (Method2 scope : parser.parse(source.toString()).getDescendants()) {
                if (scope instanceof MethodNode) methodsByName.computeIfAbsent(scope.getName(), n -> new ArrayList<>()).add((MethodNode) scope);
            }
        }
        Map<MethodNode, MethodNode> callers = new HashMap<>();
        Map<MethodNode, CallSite> calls = new HashMap<>();
        LinkedList<MethodNode> work = new LinkedList<>(methodsByName.getOrDefault(ENTRY_METHOD, new ArrayList<>()));
        work.forEach(entry -> callers.put(entry, null));
        while (!work.isEmpty()) {
            MethodNode method = work.poll();
            for (Expression call : method.getCalls()) {
                if (!(call instanceof MethodInvocation2) || !(((MethodInvocation2) call).receiver instanceof TextNode)) continue;
                String[] name = ((MethodInvocation2) call).receiver.getText().split("\\.");
                String calledMethod = name[name.length - 1];
                String owner = name.length > 1 ? name[name.length - 2] : null;
                reportVulnerable(result, elements, method, (CallSite) call, owner, calledMethod, callers, calls);
                for (MethodNode callee : methodsByName.getOrDefault(calledMethod, new ArrayList<>())) {
                    if (callers.containsKey(callee)) continue;
                    callers.put(callee, method);
                    calls.put(callee, (CallSite) call);
                    work.add(callee);
                }
            }
        }
        return result;
    }

    private void reportVulnerable(GlobalAnalysisResult result, AnalysisVulnerabilityElements elements, MethodNode caller,
                                  CallSite call, String owner, String calledMethod,
                                  Map<MethodNode, MethodNode> callers, Map<MethodNode, CallSite> calls) {
        if (owner == null) return;
        elements.getSha1ToElements().forEach((sha1, libVulnerabilities) -> {
            for (AnalysisLibVulnerability libVulnerability : libVulnerabilities) {
                for (VulnerableElement element : libVulnerability.getElementsCopy()) {
                    String className = element.getClassName();
                    if (className == null || !calledMethod.equals(element.getMethod())
                            || !owner.equals(className.substring(className.lastIndexOf('.') + 1))) continue;
                    AnalysisVulnerabilityTrace trace = new AnalysisVulnerabilityTrace(libVulnerability.getVulnerability());
                    trace.add(new AnalysisCodeInvocation(InvocationType.EXTENSION, className + "." + calledMethod, null, 0));
                    CallSite at = call;
                    for (MethodNode method = caller; method != null; method = callers.get(method)) {
                        Position2 position = at == null ? null : at.getPosition();
                        trace.add(new AnalysisCodeInvocation(InvocationType.APPLICATION, method.getQualifiedName(),
                                method.getPath(), position == null ? 0 : position.line));
                        at = calls.get(method);
                    }
                    Collection<AnalysisVulnerableElement> reached = result.getSha1ToVulnerableElements().get(sha1);
                    AnalysisVulnerableElement target = reached == null ? null : reached.stream()
                            .filter(r -> r.getElement().equals(element.getElement())).findFirst().orElse(null);
                    if (target == null) {
                        target = new AnalysisVulnerableElement(element.getElement());
                        result.add(sha1, target);
                    }
                    if (!target.getVulnerableTraces().contains(trace)) target.getVulnerableTraces().add(trace);
                }
            }
        });
    }
}
