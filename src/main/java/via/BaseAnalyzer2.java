/*
 * Finds call paths from a parsed source entry to the code elements of one library vulnerability
 * and turns them into traces of file paths and line numbers. initialize must run before analyze,
 * because it stores the scan path, parser, output directory, resolver and metadata that analyze
 * reads. analyze parses the entry, lets a subclass-built FileAnalyzer run the call-graph analysis
 * over the file's types, collects every type reachable through getTargets, and matches those types
 * against one MatchCriteria per vulnerable element. The criteria are cached in elementInfos across
 * calls and shared by buildCallGraph and buildResult. Subclasses supply relative-path mapping,
 * type extraction, call-graph construction and criteria creation.
 */
package via;

import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.lorlerix.agent.via.api.InvocationType;
import org.lorlerix.analysis.ar.nodes.ARFile;
import org.lorlerix.analysis.ar.nodes.ARInvocation;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.Position;

import lombok.SneakyThrows;

import lorlerix.analysis.utils.AnalysisMetadata;
import lorlerix.analysis.utils.PreciseAlgorithm;
import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;
import lorlerix.via.api.vulnerability.update.AnalysisCodeInvocation;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerabilityTrace;
import lorlerix.via.api.vulnerability.update.AnalysisVulnerableElement;
import lorlerix.via.api.vulnerability.update.GlobalAnalysisResult;

public abstract class BaseAnalyzer2 implements Analyzer
  {
    private String projectPath;
    protected SourceParser builder;
    protected String projectName;
    protected  ViaLogger logger = ViaLogger.getInstance();
    private ProgressListener progressListener;
    private int progressTotal;
    private Path outputDir;
    private RelativePathResolver pathResolver;
    private AnalysisMetadata metaData;

    @Override
    public final void initialize(ProgressListener progressListener,String scanPath, SourceParser builder, String hash, Path outputPath, RelativePathResolver resolver, AnalysisMetadata aggregatedMetaData)
      {
        VulnerabilityAnalyzer.readJsonMap(hash);
        this.progressListener = progressListener;
        this.projectPath = scanPath;
        this.builder = builder;
        // The hash doubles as the project name that parseFile receives.
        this.projectName = hash;
        // Fixed value sent as the second argument of every progress update.
        this.progressTotal = 5;
        this.outputDir = outputPath;
        this.pathResolver = resolver;
        this.metaData = aggregatedMetaData;
      }

      /**
       * Cache from vulnerable element to its criteria. buildCallGraph fills it and buildResult
       * reads it, so buildResult relies on an entry existing for every element of the
       * vulnerability. Entries persist across analyze calls, so an element seen again reuses its
       * criteria.
       */
      private Map<VulnerableElement, MatchCriteria> elementInfos = new HashMap<>();
    @Override
    @SneakyThrows
    public final Pair2<GlobalAnalysisResult, Boolean> analyze(AnalysisLibVulnerability vulnerability, int vulnerabilityTotal, float elementIndex, RoughEntry element)
      {
        GlobalAnalysisResult analysis = new GlobalAnalysisResult();
        boolean ans = false;
        int progress = progressTotal;
        // elementIndex is a float, so the division is not truncated: index 3 of 12 gives 25.0. A
        // total of 0 yields Infinity or NaN rather than an exception.
        double vulElemProgress = elementIndex / vulnerabilityTotal * 100.0;
        progressListener.update(vulElemProgress,progress);

        Set<Map> results = new HashSet<>();
        String entryName = element.getName();
                
        
        this.logger.safeLogInfo(":try to build callGraph for entry:", entryName);
        // With null labels no call graph is built, and the result is empty with the flag false.
        Set<String> labels = element.labels;
        if (labels != null)
          {
            Set<ARType> nodes =  null;

            nodes = buildCallGraph(entryName, labels, vulnerability);
            if (!nodes.isEmpty())
              {
                this.logger.safeLogInfo("done callGraph for  entry: ", entryName);
                GlobalAnalysisResult res = buildResult(nodes, vulnerability, logger);
                results.add(res.getSha1ToVulnerableElements());
              }
          }
        // The flag becomes true once any result map holds at least one vulnerable element, which
        // buildResult adds only for elements with a found path.
        for (Map group : results)
          {
            analysis.append(group);
            if (group.values().size() > 0)
              {
                ans = true;
              }
          }
        Pair2<GlobalAnalysisResult,Boolean> pair = new Pair2<>(analysis,ans);
        return pair;
      }

    /**
     * Parses the entry file, runs the call-graph analysis over its types, and returns those types
     * plus the file node as the starting points for buildResult. A checked IOException is rethrown
     * unchanged but undeclared. Other failures during analysis become AnalysisException2, carrying
     * the original class and message.
     */
    private Set<ARType> buildCallGraph(String filePath, Set<String> dependencies, AnalysisLibVulnerability vulnerability) throws AnalysisException2
      {
        // Drops everything up to and including the first separator, so "mod/src/a.js" becomes
        // "src/a.js". Without a separator indexOf gives -1, the substring starts at 0, and the
        // whole path is kept.
        String modulePath = filePath.substring(filePath.indexOf(File.separator) + 1);
        File f = new File(projectPath);
        // A scan path that names a file is resolved against its parent directory.
        if (f.isFile()) f = f.getParentFile();
        String relPath = toRelativePath(modulePath, f);
        ARFile root = null;
        try
          {
            root = builder.parseFile(relPath,projectName, outputDir.toFile());
           Set<ARType> nodes = getArTypes(root);
         
          
          try
            {
              Consumer<String> logger = m -> ViaLogger.getInstance().debug(m);
              
              // computeIfAbsent calls createElementInfo only for elements not already cached.
              vulnerability.getElementsCopy().forEach(e -> elementInfos.computeIfAbsent (e, this::createElementInfo));


              // The cache may hold criteria from earlier vulnerabilities, so only this
              // vulnerability's elements are kept. Collecting into a set merges equal criteria.
              Collection<MatchCriteria> relevantInfos = elementInfos.entrySet().stream()
                  .filter(e -> vulnerability.getElementsCopy().contains(e.getKey()))
                  .map(Map.Entry::getValue)
                  .collect(Collectors.toSet());

              FileAnalyzer callGraphAnalyzer = this.createCallGraph(dependencies, logger, new NodeTypeFilter(relevantInfos));
              // The shared metadata object is overwritten on every call, so the last analyzed
              // entry decides the recorded algorithm.
              if (callGraphAnalyzer.worklist != null)
                {
                this.metaData.setPreciseAlgorithm(PreciseAlgorithm.WS_SOLVER);
                }
              else
                {
                this.metaData.setPreciseAlgorithm(PreciseAlgorithm.UNKNOWN);
                }
              // The analysis receives a single root file mapped to a copy of its types.
              HashMap<ARFile, Set<ARType>> rootNodes = new HashMap<>();
              rootNodes.put(root, new HashSet<>(nodes));
              callGraphAnalyzer.analyze(rootNodes);
              // Runs only when the analysis returned without throwing.
              SourceParser.resetAll();
            }
          catch (Exception e)
            {
              throw new AnalysisException2("Failed to construct callGraph. Type:" + e.getClass() + ". Message: " + e.getMessage());
            }
            // ARFile is itself an ARType, so the file node is added as one more start node.
            Set<ARType> withRoot  = new HashSet<ARType>(nodes);
            withRoot.add(root);
          return withRoot;
          }
        catch (IOException e)
          {
            // sneakyThrow throws the IOException itself. The throw keyword is there only so the
            // compiler treats this branch as ending.
            throw sneakyThrow(e);
          }

      }

      protected abstract String toRelativePath(String filePath, File f);

      protected abstract Set<ARType> getArTypes(ARFile root);

      protected abstract FileAnalyzer createCallGraph(Set<String> dependencies, Consumer<String> logger, Predicate<TypeSetHolder> filter);

      /**
       * For each start node, collects the types reachable from it and finds which vulnerable
       * elements match any of them. It asks TypePathFinder for a path once per distinct criteria
       * and groups the paths by a readable element name and the vulnerability. Each path then
       * becomes a trace of invocations, walked from the list's last element to its first.
       */
      private GlobalAnalysisResult buildResult(Set<ARType> nodes, AnalysisLibVulnerability vulnerability, ViaLogger logger)
      {
        // Set-backed multimap: each key collects one set of paths per start node that found any.
        Multimap<Pair2<String,AnalysisLibVulnerability>, Set<List<ARType>>> pathMap = Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet);
                for (ARType node: nodes)
                {
                    AnalysisLibVulnerability vuln = vulnerability;
                    {
                        Set<ARType> reachable = null;
                          reachable = new HashSet<ARType>();
                          // Depth-first collection that includes the node itself.
                          collectReachable(node, reachable);
                        MatchCriteria info;
                        List<ARType> resolved;

                        // Holds only the last matching reachable type per element; later steps use
                        // just its keys.
                        Map<VulnerableElement,ARType> relevent = new HashMap<VulnerableElement,ARType>();
                        Map<Pair2<String,AnalysisLibVulnerability>, Set<List<ARType>>> nodePaths = new HashMap<>();

                    for (VulnerableElement e: vuln.getElementsCopy())
                      {
                        info = elementInfos.get(e);
                        for (ARType n: reachable)
                        {
                          if (info.matches(n))
                          {
                            relevent.put(e, n);
                          }
                        }
                      }

                    // Elements whose criteria are equal get only one path search per start node.
                    Set<MatchCriteria> matchCriterias = new HashSet();


                    for (VulnerableElement e: relevent.keySet())
                      {
                        info = elementInfos.get(e);
                        if (!matchCriterias.contains(info))
                        {
                            TypePathFinder typePathFinder = new TypePathFinder();
                          resolved = typePathFinder.findPath(node, info);
                          if (resolved != null)
                          {
                            LinkedList<ARType> resolvedPath = new LinkedList<ARType>(resolved);
                            // With all flags set, filePath "lib/util.js", typeName "Parser" and
                            // functionName "parse" give "util.js.Parser:parse".
                            StringBuilder elementName = new StringBuilder();
                            if (info.hasFile)
                                elementName.append(new File(new File(info.filePath).getName()));
                            if (info.hasType)
                                elementName.append("." + info.typeName);
                            if (info.hasFile)
                                elementName.append(":" + info.functionName);
                            Pair2<String,AnalysisLibVulnerability> pair;
                              pair = new Pair2<>(elementName.toString(), vuln);
                            if (!nodePaths.containsKey(pair))
                                nodePaths.put(pair, new HashSet<>());                               

                              nodePaths.get(pair).add(resolvedPath);
                          } 
                          // The criteria is recorded even when no path was found, so it is not
                          // searched again for another element at this node.
                          matchCriterias.add(info);
                        }
                      }

                    for (Pair2<String,AnalysisLibVulnerability> pair : nodePaths.keySet())
                      {
                        pathMap.put(pair, nodePaths.get(pair));
                      }
                    }
                }

          GlobalAnalysisResult analysisResults = new GlobalAnalysisResult();

          for (Pair2<String,AnalysisLibVulnerability> pair:pathMap.keySet())
            {
                AnalysisLibVulnerability vul = pair.second;
                String elem = pair.first;
                // Uses the first path set the key's collection yields.
                Set<List<ARType>> paths = pathMap.get(pair).iterator().next();

                AnalysisVulnerableElement sysString  = new AnalysisVulnerableElement(elem);
                for (List<ARType> path: paths)
                {
                    AnalysisVulnerabilityTrace trace = new AnalysisVulnerabilityTrace(vul.getVulnerability());
                    for (int i = path.size() - 1; i >= 0 ; i--)
                    {
                      ARType current;
                      Position position;
                      int lineNumber = -1;
                        current = path.get(i);
                      position = current.getPosition();
                      Position callsitePosition = null;
                      ARType next = null;
                      // next is the following list element. The last list element has none, so its
                      // own position is used instead of a call site.
                      if (i < path.size() - 1) {
                          next = path.get(i + 1);
                      }
                      if (next != null)

                          {

                          ARType.CallSites s;
                          
                          s = current.getCallSites();
                          // Stops at the first invocation whose callee set contains next. If none
                          // does, callsitePosition stays null and the line becomes -1.
                          OUTER:

                          for (ARInvocation inv: current.getCallSites().getCallsites().keySet())
                              {

                              Set<ARType> calledSet = s.getCallsites().get(inv);

                              if ( calledSet.contains(next))
                                  {

                                  callsitePosition = inv.getPosition();
                                  break OUTER;
                                  }
                              }
                          }
                      else
                        {
                        callsitePosition = position;
                        }
                      lineNumber = (callsitePosition != null) ? callsitePosition.getLine() : -1;

                      InvocationType type;
                      type = InvocationType.APPLICATION;

                      AnalysisCodeInvocation invocation;
                      // The project directory is the scan path when it is a directory, otherwise
                      // its parent.
                      File f = new File(projectPath);
                      if (!f.isDirectory()) f = f.getParentFile();
                      // Types whose file is not found under the project directory are reported as
                      // EXTENSION, all others as APPLICATION.
                      boolean exists = existsInProject(current,f);
                      if (!exists)
                        {
                        type = InvocationType.EXTENSION;

                        }

                      String relPath;
                      try {
                          //make sure we have canonical path
                          String pathPrefix = typePath(current);
                          InvocationType type2 = type;
                          String filepath = current.getARFile().getFilepath();

                          if (!exists)
                              {
                              // Files outside the project are reported with the resolver's
                              // relative path.
                              filepath = pathResolver.toRelativePath(filepath);
                              relPath = filepath;
                              }
                          else
                              {
                              String canonicalFilePath = new File(filepath).getCanonicalPath();
                              String canonicalProjectPath = f.getCanonicalPath();
                              // With canonical project "/p" and file "/p/src/a.js", the result is
                              // "src/a.js"; the +1 skips the separator. A file outside the project
                              // keeps its path unchanged.
                              if (canonicalFilePath.startsWith(canonicalProjectPath))
                                  {
                                  relPath = canonicalFilePath.substring(canonicalProjectPath.length() + 1);
                                  }
                              else
                                  {
                                  relPath = filepath;
                                  }
                              }
                          invocation = new AnalysisCodeInvocation(type2, pathPrefix, relPath, lineNumber);

                          } catch (IOException e) {
                            // If canonicalization fails, the invocation falls back to the type's
                            // simple name and the file's name.
                            invocation = new AnalysisCodeInvocation(type, current.getName(), current.getARFile().getName(), lineNumber);
                          }

                      trace.add(invocation);
                    }
                    sysString.getVulnerableTraces().add(trace);
                }

                // Results are keyed by the vulnerability's sha1.
                analysisResults.add(vul.getSha1(), sysString);


            }

         logger.log("paths: " + new Gson().toJson(analysisResults));


          return analysisResults;
      }

      /**
       * Prefixes enclosing type names up to, but not including, the file node. For element "f"
       * inside "B" inside "A", the first pass gives "B:f" and the next gives "A.B:f": a colon
       * separates the innermost type, and dots separate those further out.
       */
      private static String typePath(ARType current)
      {
        StringBuilder pathPrefix = new StringBuilder(current.getName());
          ARType parent = current.getParent();
          boolean first = true;
          while (parent != null && !(parent instanceof ARFile))
            {
            pathPrefix.insert(0, parent.getName() + (first ? ":" : "."));
            parent = parent.getParent();
            first = false;
            }

        return pathPrefix.toString();
            }

      protected abstract MatchCriteria createElementInfo(VulnerableElement vuln);

        /**
         * If the file is not under projectDir, relativize returns its URI unchanged. The joined
         * string then names no existing file and the result is false. Any exception also yields
         * false.
         */
        private static boolean existsInProject(ARType current, File projectDir)
          {
            boolean ans;
            try
              {
              String rel = projectDir.toURI().relativize(new File(current.getARFile().getFilepath()).toURI()).toString();
              String maybeInProjectPath = projectDir + File.separator + rel;
                ans = new File(maybeInProjectPath).exists();
              }
            catch (Exception e)
              {
                ans = false;
              }
            return ans;
          }
      /**
       * The visited set stops the recursion on cycles. Recursion depth grows with the length of
       * the longest unvisited chain.
       */
      private final static void collectReachable(ARType node, Set<ARType> ans)
            {
               ans.add(node);
               for (ARType n: node.getTargets())
               {
                 if (!ans.contains(n))
                   collectReachable(n, ans);
                 
               }
               
            }

      // rethrows a checked exception without declaring it
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
            {
               throw (T) thrown;
            }

}
