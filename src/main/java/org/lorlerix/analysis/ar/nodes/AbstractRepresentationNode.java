/*
 * Base for every node of the representation tree. It holds the parent type and position, the
 * variable names a node reads (inData) and writes (outData), and the data ports that
 * ARType.connectDataEdges creates from those names. Tree helpers walk down through children
 * (direct subtypes, descendants) or up through parents (enclosing file, ancestors). toCode renders
 * the subtree through TreeRenderer.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.lorlerix.analysis.AnalysisNode;

import via.TreeRenderer;

public abstract class AbstractRepresentationNode extends AnalysisNode {

    /**
     * Names this node reads and writes; connectDataEdges matches them across nodes and then sets
     * both lists to null.
     */
    protected List<VariableName> inData = new LinkedList<>();
    protected List<VariableName> outData = new LinkedList<>();
    protected ArrayList<InDataPort> inDataPorts = new ArrayList<>();
    protected ArrayList<OutDataPort> outDataPorts = new ArrayList<>();
    private static final int INDENT_STEP = 4;

    /**
     * Set by getAnalysisRoot to the entry of the type whose cfg holds this node.
     */
    ARTypeEntry enclosingFunctionEntry = null;

    ARType parent;
    Position position;


    public ArrayList<InDataPort> getInDataPorts() {
        return inDataPorts;
    }

    public ArrayList<OutDataPort> getOutDataPorts() {
        return outDataPorts;
    }

    /**
     * May be null once data edges are linked; unlike getOutData, it is not recreated.
     */
    public List<VariableName> getInData() {
        return inData;
    }

    public void setInData(List<VariableName> inData) {
        this.inData = inData;
    }

    /**
     * Recreates an empty list after connectDataEdges has nulled it.
     */
    public List<VariableName> getOutData() {
        if (outData == null) {
            outData = new LinkedList<>();
        }
        return outData;
    }

    public void setOutData(List<VariableName> outData) {
        this.outData = outData;
    }

    public ARTypeEntry getEnclosingFunctionEntry() {
        return this.enclosingFunctionEntry;
    }

    protected void setEnclosingFunctionEntry(ARTypeEntry enclosingFunction){
        this.enclosingFunctionEntry = enclosingFunction;
    }

    public ARType getParent() {
        return parent;
    }

    public void setParent(ARType parent) {
        this.parent = parent;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public abstract  <T, R> T accept(ARVisitor<T, R> visitor, R data);

    /**
     * Collects children that are types and not Literal. Any other child is searched through, so
     * types nested under plain nodes are found, but types inside another type are not. A Literal
     * child is searched through even when it is a type.
     */
    public Set<ARType> getDirectSubtypes() {
        Set<ARType> result = new HashSet<>();
        AbstractRepresentationNode element;
        for (AbstractRepresentationNode child : this.getChildren()) {
            if (!((element = child) instanceof ARType) || (element instanceof Literal)) {
                result.addAll(element.getDirectSubtypes());
            } else {
                result.add((ARType) element);
            }
        }
        return result;
    }

    public Set<ARType> getDirectSubtypes(String name) {
        return this.getDirectSubtypes().stream()
                .filter(e -> e.getName().equals(name))
                .collect(Collectors.toSet());
    }

    /**
     * Walks up from this node itself. The node must be an ARFile or have one as an ancestor;
     * otherwise the walk reaches a null parent and throws NullPointerException.
     */
    public ARFile getARFile() {
        AbstractRepresentationNode parent = this;
        boolean isARFile = false;
        while (!isARFile) {
            if (!(isARFile = (parent instanceof ARFile))) {
                parent = parent.getParent();
            }
        }
        return (ARFile) parent;
    }

    public abstract Collection<AbstractRepresentationNode> getChildren();

    /**
     * All nodes below this one, gathered recursively into an unordered set that drops repeats.
     */
    public Collection<AbstractRepresentationNode> getDescendants() {
        Set<AbstractRepresentationNode> result = new HashSet<>(this.getChildren());
        for (AbstractRepresentationNode child : this.getChildren()) {
            result.addAll(child.getDescendants());
        }
        return result;
    }



    public String toCode() {
        return toCode(true);
    }

    public String toCode(boolean includeComments) {
        TreeRenderer treeRenderer = new TreeRenderer(includeComments);
        return treeRenderer.render(this);
    }

    public String toCodeParent() {
        // Renders the parent type with comments included.
        TreeRenderer treeRenderer = new TreeRenderer(true);
        return treeRenderer.render(getParent());
    }

    public String getFilepath() {
        return getARFile().getFilepath();
    }


    @Override
    public String toString() {
        return this.toCode();
    }

    public void setOutDataPortsValues(Set<ARType> data) {
        // Every connection of every output port receives the same set.
        if (outDataPorts != null && !outDataPorts.isEmpty()) {
            outDataPorts.forEach((outDataPort) ->
                    outDataPort.getConnections().forEach(c -> c.setData(data)));
        }
    }

    /**
     * Ancestors of the given node, excluding that node; the node this is called on plays no part.
     */
    public Set<ARType> getParents(ARType nodeType) {
        ARType currParent = nodeType.getParent();

        Set<ARType> result = new HashSet<>();
        while (currParent != null) {
            result.add(currParent);
            currParent = currParent.getParent();
        }

        return result;
    }
}
