/*
 * Searches a call graph for paths from nodes matching a start element to call nodes matching an
 * end element; each element is a file with a line range and identifiers. findPaths tests every
 * graph node against the start element, and for each match lets a PathCollector search toward
 * nodes accepted by the target predicate, keeping non-empty paths. A node matches when its call or
 * field-reference location is user code in the same file or package version as the element. Its
 * lines must also fit the element, or else its text must name the element's first non-blank
 * identifier. Failures for one start node are printed and that node is skipped.
 */
package via;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

import lorlerix.analysis.call.graph.ast.reachability.Element;
import lorlerix.analysis.call.graph.ast.reachability.Type;
import lorlerix.analysis.vulnerabilities.JavaScript.PackageJson;
import lorlerix.analysis.vulnerabilities.path.finder.LineNumberElement;

public class PathFinder
  {
    private final LineNumberElement startElement;
    private final LineNumberElement endElement;
    private CallGraph callGraph;



    public PathFinder(LineNumberElement startElement, LineNumberElement endElement, CallGraph callGraph)
      {
        this.startElement = startElement;
        this.endElement = endElement;
        this.callGraph = callGraph;
      }


    public static String relativeSafeName(File basePath, File file)
      {
        URI basePathUri = basePath.getAbsoluteFile().toURI().normalize();
        URI fileUri = file.getAbsoluteFile().toURI().normalize();
        URI relativeUri = basePathUri.relativize(fileUri);
        String webjarStyle = FilenameUtils.removeExtension(relativeUri.getPath());
        return webjarStyle.replace("/", "_").replace("@", "__").replace("-", "__").replace(".", "__");
      }

    public final List<List<CallGraphNode3>> findPaths()
      {
        List<List<CallGraphNode3>> callPaths = new LinkedList<>();
        // Rejects constructor nodes by their text and accepts only user-code call instructions
        // matching the end element. An exception while matching counts as no match.
        Predicate<CallGraphNode3> targetPredicate = c-> {
            CallGraphNode3 second = c;
            if (second.toString().startsWith("Node: <ctor for"))
                return false;
            if (second.getInstruction() instanceof CallInstruction)
              {
                CallInstruction callInstruction = (CallInstruction) second.getInstruction();
                boolean isJsUserCode = isUserCode(callInstruction.getLocation().getStartLine(), callInstruction.getNode());
                if (isJsUserCode)
                  {
                    try
                      {
                        return matchesElement(c, endElement);
                      }
                    catch (IOException | AnalysisException2 | ExecutionException e)
                      {

                      }
                    catch (AnalysisException3 e)
                      {
                        e.printStackTrace();
                      }
                  }
              }
            return false;
        };

        for (CallGraphNode3 c: callGraph)
          {
            try
              {
                if (!matchesElement(c, startElement))
                  {
                    continue;
                  }
                PathCollector<CallGraphNode3> pathCollector2;
                // A fresh collector is built for every matching start node.
                pathCollector2 = new PathCollector<>(callGraph, c, targetPredicate);
                List<CallGraphNode3> path = pathCollector2.collect();
                // A null or empty result means no target was reached from this start node.
                if (path != null && path.size() > 0)
                  {
                    callPaths.add(path);
                  }
              }
            catch (IOException | AnalysisException2 | AnalysisException3 | ExecutionException e)
              {
                e.printStackTrace();
              }
          }
        return callPaths;
      }

    /**
     * A field access with a FieldReference takes its location from the reference. Locations
     * outside user code are ignored, and without a location or with a different package the result
     * is false.
     */
    private boolean matchesElement(CallGraphNode3 node, LineNumberElement le) throws IOException, AnalysisException2, ExecutionException, AnalysisException3
      {
        boolean ans = false;
        SourceLocation loc = null;
        if (node.getInstruction() instanceof CallInstruction)
          {
            CallInstruction callInstruction = (CallInstruction) node.getInstruction();
            if (isUserCode(callInstruction.getLocation().getStartLine(), callInstruction.getNode()))
              loc = callInstruction.getLocation();

          }
        if (node.getInstruction() instanceof FieldAccess)
          {
            FieldAccess fieldAccess = (FieldAccess) node.getInstruction();
            if (fieldAccess.reference instanceof FieldReference)
              {
                SourceLocation fieldLoc = ((FieldReference) fieldAccess.reference).location;
                if (fieldLoc != null && isUserCode(fieldLoc.getStartLine(), fieldAccess.getNode()))
                  loc = fieldLoc;
              }


          }
        SourceLocation location = loc;
        if (location != null && isSamePackage(le, location))
          {
            Set<String> identifiers = le.getElements();

            boolean matches = matchesLinesOrRange(le, location);
            ans = matches;


            if ((!matches) && identifiers.size() > 0)
              {
                // only the first non-blank identifier is checked
                for (String identifier : identifiers)
                  {
                    if (StringUtils.isBlank(identifier))
                      continue;
                    // Identifier "parse" matches a node whose text contains "parse)".
                    ans = node.toString().contains(identifier + ")");
                    break;
                  }

              }
          }
        return ans;
      }

    /**
     * A null location or the whole-file range always matches. An end line of 0 or a start line of
     * -1 never matches. The start element needs full containment, while other elements use the
     * transpiled-line check.
     */
    private boolean matchesLinesOrRange(LineNumberElement le, SourceLocation l) throws IOException, AnalysisException2, ExecutionException, AnalysisException3
      {
        boolean matches = false;
        if (l == null)
          matches = true;
        else if (le.startline == 0 && le.endLine == Integer.MAX_VALUE)
          // the element spans the whole file
          matches = true;
        else if (le.endLine != 0 && le.startline != -1)
          {
            if (le.equals(startElement))
              {
                if (isWithinRange(le, l))
                  matches = true;
              }
            else
              matches = matchesLines(le, l);
          }
        return matches;
      }



    /**
     * A negative start line means no real position. Sources whose name ends in ".js" or
     * "moduleSource" are not treated as user code.
     */
    private static boolean isUserCode(int codeStartLineNum, SourceNode node )
      {
        if ( codeStartLineNum <0) 
          return false;
        if ( (node.getSource().toString().endsWith(".js"))  
          || (node.getSource().toString().endsWith("moduleSource")) )
          return false;
        return true;
      }

    /**
     * Looks up transpiled elements at the element's start line and picks the one whose end line is
     * closest to the element's end line. The location matches when any element found at its own
     * start line has that same start line. An empty lookup leaves closestElement null, and the
     * resulting exception, like any other, falls back to the range check.
     */
    private boolean matchesLines(LineNumberElement le, SourceLocation l) throws IOException, AnalysisException2, ExecutionException, AnalysisException3
      {
        boolean matches = false;
        assert le.equals(endElement);
          {
            File elementFile = le.getFileName();
            Set<Element> maliciousJs = new JsTranspileNameGetter(String.valueOf(le.startline), elementFile.getCanonicalPath(), Type.LINE, elementFile.getParent()).find();
            try
              {
                int closestStartLine = closestElement(maliciousJs, le.endLine).startLine;
                
                matches = new JsTranspileNameGetter(String.valueOf(l.getStartLine()), elementFile.getCanonicalPath(), Type.LINE, elementFile.getParent()).find()
                              .stream().anyMatch(s->{
                              if (s.startLine.intValue() == closestStartLine) return true;
                              else return false;
                              });

              }
            catch (Exception e)
              {
                // fall back to the line range check
                if (isWithinRange(le, l))
                  {
                    matches = true;
                  }
              }
            
          }

        return matches;
      }

    private static boolean isWithinRange(LineNumberElement le, SourceLocation l)
      {
        int lineEnd = endLineOf(l);
        if (l.getStartLine() >= le.startline && le.endLine >= lineEnd)
          {

            return true;
          }
        return false;
      }

    private static int endLineOf(SourceLocation l)
      {
        // A missing end line (0 or less) counts as unbounded, so such a location fits only an
        // element whose end line is Integer.MAX_VALUE.
        int end = Integer.MAX_VALUE;
        if (l.getEndLine() > 0) end = l.getEndLine();
        return end;
      }

    private static Element closestElement(Set<Element> elements, int endLine)
      {
        int closestDist = Integer.MAX_VALUE;
        Element closest = null;
        for (Element element : elements)
          {
            int dist = Math.abs(element.endLine - endLine);
            if (dist < closestDist)
              {
                closestDist = dist;
                closest = element;
              }
          }

        return closest;
      }

    /**
     * Equal canonical paths mean the same package. Different paths count as the same only when
     * their parts after the last "node_modules" are equal and non-blank. The nearest package.json
     * names must also be equal, and when both versions are present, those must be equal too.
     * Differing paths without node_modules, and any IOException, give false.
     */
    private static boolean isSamePackage(LineNumberElement le, SourceLocation l)
      {
        boolean same = true;
        try
          {
            URL url = l.getUrl();
            File f = new File(url.getFile());
            String path1 = f.getCanonicalPath();
            String path2 = le.fileName.getCanonicalPath();
            same = path1.equals(path2);
            if (!same)
              {
                String path1AfterNodeModules = afterNodeModules(path1);
                String path2AfterNodeModules = afterNodeModules(path2);

                if (StringUtils.isNotBlank(path1AfterNodeModules) && StringUtils.isNotBlank(path2AfterNodeModules)
                    && path1AfterNodeModules.equals(path2AfterNodeModules))
                  {
                    // same module path: compare package name and version
                    File packageJson1 = findPackageJson(path1);
                    File packageJson2 = findPackageJson(path2);
                    PackageJson p1 = NodePackages.findPackageJson(packageJson1.getParentFile());
                    String package1 = p1.getName();
                    PackageJson p2 = NodePackages.findPackageJson(packageJson2.getParentFile());
                    String package2 = p2.getName();
                    if (StringUtils.isNotBlank(package1) && StringUtils.isNotBlank(package2) && package1.equals(package2))
                      {
                        String version1 = p1.getVersion();
                        String version2 = p2.getVersion();
                        if (StringUtils.isNotBlank(version1) && StringUtils.isNotBlank(version2))
                          same = version1.equals(version2);
                      }
                  }
              }
          }
        catch (IOException e)
          {
            same = false;
          }
        return same;
      }

    /**
     * "/a/node_modules/x/node_modules/y/i.js" gives "/y/i.js", and a path without node_modules
     * gives null. split drops trailing empty tokens, so "/a/node_modules" gives "/a".
     */
    public static String afterNodeModules(String path)
      {
        String ans = null;
        if (path.contains("node_modules"))
          {

            String[] tokens = path.toString().split("node_modules");
            ans = tokens[tokens.length - 1];
          }
        return ans;
      }

    /**
     * Walks upward from the file's directory and returns the nearest package.json, or null once
     * the filesystem root is passed without finding one.
     */
    private static File findPackageJson(String path)
      {
        AtomicReference<File> ans = new AtomicReference<>();
        File f = new File(path);
        if (f.isFile()) f = f.getParentFile();
        while (ans.get() == null && f != null)
          {
            Arrays.stream(f.listFiles()).forEach(i-> { if (i.getName().equals("package.json")) ans.set(i);});
            f = f.getParentFile();
          }
        return ans.get();
      }



  }
