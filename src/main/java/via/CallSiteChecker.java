/*
 * Decides whether a call site in a call-graph node counts as reachable. It checks that the node's
 * script has a dependency reference on the call site's line and that the invoked target is a name
 * in the built-in module set. The script path comes from the node's call instruction and is
 * canonicalized before ModuleDependencyFinder is asked for references, which are matched by line
 * number. The module name is parsed from the text description of the call-site instruction.
 * reportMissingTarget logs and throws, naming file and line when the path resolves.
 */
package via;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import lorlerix.analysis.utils.MessageCode;
import lorlerix.analysis.utils.ViaLogger;

public final class CallSiteChecker {
  private static final ViaLogger logger = ViaLogger.getInstance();
  public static final Set<String> jsPrologueFiles =
      Sets.newHashSet("prologue.js", "extended-prologue.js", "miniprologue.js");
  /**
   * Call-site signatures that are accepted as reachable without any further check.
   */
  private static final Set<String> ignoredSignatures =
      Sets.newHashSet(
          "< JavaScriptLoader, LCodeBody, dispatch()LRoot; >",
          "< JavaScriptLoader, LCodeBody, ctor()LRoot; >");

  /**
   * Matched by exact equality, so a subpath such as "fs/promises" is not found in this set.
   */
  private static final Set<String> nodeBuiltinModules =
      Sets.newHashSet(
          "_http_agent",
          "_http_client",
          "_http_common",
          "_http_incoming",
          "_http_outgoing",
          "_http_server",
          "_stream_duplex",
          "_stream_passthrough",
          "_stream_readable",
          "_stream_transform",
          "_stream_wrap",
          "_stream_writable",
          "_tls_common",
          "_tls_wrap",
          "assert",
          "async_hooks",
          "buffer",
          "child_process",
          "cluster",
          "console",
          "constants",
          "crypto",
          "dgram",
          "dns",
          "domain",
          "events",
          "fs",
          "http",
          "http2",
          "https",
          "inspector",
          "module",
          "net",
          "os",
          "path",
          "perf_hooks",
          "process",
          "punycode",
          "querystring",
          "readline",
          "repl",
          "stream",
          "string_decoder",
          "sys",
          "timers",
          "tls",
          "trace_events",
          "tty",
          "url",
          "util",
          "v8",
          "vm",
          "worker_threads",
          "zlib");

  /**
   * Returns true early for an ignored signature or a line outside [0, Integer.MAX_VALUE);
   * otherwise it needs both a dependency reference on the same line and a built-in module target,
   * and either one missing yields false.
   */
  public static boolean isReachableCallSite(CallGraphNode3 node, CallSiteRef callSite) {
    var callSiteSignature = callSite.methodRef.toString();
    var reliableOriginalLine = getLineNumber(node, callSite);
    if (ignoredSignatures.contains(callSiteSignature)
        || reliableOriginalLine < 0
        || reliableOriginalLine >= Integer.MAX_VALUE) return true;

    var lineNumber = getLineNumber(node, callSite);
    // A null dependency set, from an unresolved path or a failed lookup, counts as no match and
    // gives false.
    var dependencyItemOnLine =
        Optional.ofNullable(getDependencyItems(node))
            .map(
                dependencyRefs ->
                    dependencyRefs.stream()
                        .anyMatch(x -> x.line == lineNumber))
            .orElse(false);
    if (!dependencyItemOnLine) {
      return false;
    }

    var module =
        Optional.ofNullable(getCallSiteInstruction(node, callSite))
            .map(instruction -> instruction.describe(node.getNode().symbolTable))
            .map(
                x -> {
                  // Captures the text between ":#" and a following space; for "invoke v3@12
                  // call:#fs " the group is "fs". The greedy group runs to the last space in the
                  // description.
                  var m = Pattern.compile("invoke v\\d+@.*:#(.+) ").matcher(x);
                  return m.find() ? m.group(1) : null;
                })
            .orElse(null);

    // Relative specifiers starting with "." are rejected before the set lookup.
    var isModule =
        module != null
            && !module.startsWith(".")
            && nodeBuiltinModules.contains(module);

    if (!isModule) {
      return false;
    }
    return true;
  }

  /**
   * The cast assumes an IndexedCallSite; an index outside the instruction array is logged at debug
   * level and yields null.
   */
  private static SsaInstruction getCallSiteInstruction(CallGraphNode3 node, CallSiteRef callSite) {
    try {
      SsaInstruction[] instructions = node.getNode().ir.getInstructions();
      return instructions[((IndexedCallSite) callSite).index];
    } catch (IndexOutOfBoundsException e) {
      logger.debug("Unable to get instruction for callSite " + callSite + " in cgNode " + node);
    }
    return null;
  }

  /**
   * Any null link from the node's site to the owner's file makes this return null instead of
   * throwing.
   */
  private static String getFilePath(CallGraphNode3 node) {
    String cgNodeVal = null;
    try {
      cgNodeVal =
          ((CallInstruction) node.getNode().getSite())
              .reference.getDeclaration().getOwner().getFile();
      return PathNormalizer.canonicalPathOf(cgNodeVal);
    } catch (NullPointerException e) {
      return null;
    }
  }

  private static int getLineNumber(CallGraphNode3 node, CallSiteRef callSite) {
    // The line comes from the site's line table at the call site's index.
    return node.getNode().getSite().lineOf(((IndexedCallSite) callSite).index);
  }

  /**
   * Returns null when the path can't be resolved or the lookup throws IOException or
   * ExecutionException, so callers must handle null.
   */
  private static Set<DependencyRef> getDependencyItems(CallGraphNode3 node) {
    Set<DependencyRef> dependencyItems = null;
    try {
      var filePath = getFilePath(node);
      if (filePath != null) {
        dependencyItems = ModuleDependencyFinder.findDependencies(filePath);
        return dependencyItems;
      }
    } catch (IOException | ExecutionException e) {
      logger.debug("Unable to get dependency items in cgNode " + node);
    }
    return dependencyItems;
  }

  /**
   * Always throws after logging; the EUA111 code, path and line appear in the message only when
   * the path resolves.
   */
  public static void reportMissingTarget(CallGraphNode3 node, CallSiteRef callSite)
      throws ResolutionException {
    var msg = "Missing target in callGraph, failed to get path of cgnode.";
    String filePath = getFilePath(node);
    if (filePath != null) {
      int lineNumber = getLineNumber(node, callSite);
      msg =
          String.format(
              "%s: Missing target in callGraph, filePath: %s, lineNumber: %s",
              MessageCode.EUA111, filePath, lineNumber);
    }
    logger.log(msg);
    throw new ResolutionException(msg);
  }
}
