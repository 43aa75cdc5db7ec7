/*
 * Runs a depth-first search from a start type over getTargets edges and stops at the first type
 * the criteria accept. The route is then rebuilt from the recorded predecessors.
 */
package via;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import org.lorlerix.analysis.ar.nodes.ARType;

/** Find some path between types. */
public final class TypePathFinder {

  /** Find some path from start to a type matching the criteria using DFS. */
  public static List<ARType> findPath(ARType start, MatchCriteria matchCriteria) {
    // Each newly found neighbour records the node it was reached from; a later discovery
    // overwrites the earlier one, so the rebuilt path follows the most recent parent.
    Map<ARType, ARType> predecessors = new HashMap<>();
    Stack<ARType> stack = new Stack<>();
    Set<ARType> visitedNodes = new HashSet<>();
    stack.add(start);
    while (!stack.isEmpty()) {
      // The start itself is tested first, so a matching start yields a one-element path.
      ARType current = stack.pop();
      // Does current match criteria?
      if (matchCriteria.matches(current)) {
        // Reconstruct and return path.
        return buildPath(start, current, predecessors);
      }
      // Nodes are marked visited only when popped, so one type can sit on the stack more than
      // once.
      visitedNodes.add(current);

      var targets = current.getTargets();
      Set<ARType> neighbours =
          targets == null
              ? Collections.emptySet()
              : targets.stream()
                  .filter(arType -> !visitedNodes.contains(arType))
                  .collect(Collectors.toSet());
      neighbours.forEach(arType -> predecessors.put(arType, current));
      stack.addAll(neighbours);
    }
    // Null when no reachable type matches.
    return null;
  }

  /** Reconstruct path from predecessors. */
  private static List<ARType> buildPath(ARType start, ARType end, Map<ARType, ARType> predecessors) {
    List<ARType> path = Lists.newArrayList(end);
    ARType predecessor = end;
    // Walks back from end to start; the contains check stops at a repeated node so a predecessor
    // cycle cannot loop forever.
    while (!start.equals(predecessor)) {
      predecessor = predecessors.get(predecessor);
      if (path.contains(predecessor)) {
        break;
      }
      path.add(0, predecessor);
    }
    return path;
  }
}
