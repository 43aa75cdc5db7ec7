/*
 * Holds (node id, state) pairs in a linked list. toString prints the size, then one tab-indented
 * line per item with the file path and id of the node found by AnalysisNode.get, which must be an
 * AbstractRepresentationNode.
 */
package via;

import java.util.LinkedList;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.AnalysisState;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;

public class WorkList {

    LinkedList<IndexedPair<Integer, AnalysisState>> items = new LinkedList<>();
    static final boolean assertionsOff = !WorkList.class.desiredAssertionStatus();

    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("WorkList size:" + items.size());
        for (IndexedPair<Integer, AnalysisState> utPair: items) {

            AnalysisNode node = AnalysisNode.get(utPair.first);
            AbstractRepresentationNode repNode = (AbstractRepresentationNode)node;
            sb.append("\n\t").append(repNode.getFilepath()).append("\t").append(repNode.getId());
        }
        return sb.toString();
    }
}
