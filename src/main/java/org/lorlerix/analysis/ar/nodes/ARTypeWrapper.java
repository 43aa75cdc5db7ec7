/*
 * Forwards ARType operations to another ARType, so the wrapper behaves as the wrapped node. Its
 * name, parent, cfg, entry and exit, graph edges, data ports, colour, id and call sites are all
 * the wrapped one's. Only calls that go through these overrides reach the wrapped type. ARType
 * code that reads fields such as name or parent directly on the wrapper sees the wrapper's own
 * fields. getModifiers is not forwarded, so it answers from the wrapper's own modifiers field.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.Transformer;

public abstract class ARTypeWrapper extends ARType {

    /**
     * Assigned only after the ARType constructor has run, so it is still null during that
     * constructor.
     */
    private final ARType wrapped;

    /**
     * The super constructor first builds this wrapper's own entry, exit and call sites, which the
     * getters below bypass. It also calls createNewVarWithUniqueName before wrapped is assigned.
     */
    public ARTypeWrapper(ARType wrapped) {
        this.wrapped = wrapped;
    }

    public ARType getWrapped() {
        return wrapped;
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R context) {
        return wrapped.accept(visitor, context);
    }

    @Override
    public ARTypeEntry getEntry() {
        return wrapped.getEntry();
    }

    @Override
    public ARTypeExit getExit() {
        return wrapped.getExit();
    }

    @Override
    public void addCallSite(ARInvocation invocation, ARType target) {
        wrapped.addCallSite(invocation, target);
    }

    @Override
    public void initCfg() {
        wrapped.initCfg();
    }

    @Override
    public List<Location> getLocations() {
        return wrapped.getLocations();
    }

    @Override
    public List<ARType> getDeclarations() {
        return wrapped.getDeclarations();
    }

    @Override
    public List<AbstractRepresentationNode> getCfg() {
        return wrapped.getCfg();
    }

    @Override
    public void addLocation(Location location) {
        wrapped.addLocation(location);
    }

    @Override
    public String getName() {
        return wrapped.getName();
    }

    @Override
    public void setName(String name) {
        wrapped.setName(name);
    }

    @Override
    public ARType getAccessibleType(String name) {
        return wrapped.getAccessibleType(name);
    }

    @Override
    public Set<ARType> getAccessibleTypes(String name) {
        return wrapped.getAccessibleTypes(name);
    }

    @Override
    public AnalysisNode getAnalysisRoot() {
        return wrapped.getAnalysisRoot();
    }

    @Override
    public Set<String> getScope() {
        return wrapped.getScope();
    }

    @Override
    public void addNameToScope(String name) {
        wrapped.addNameToScope(name);
    }

    @Override
    public String toString() {
        return wrapped.toString();
    }

    @Override
    public boolean isInstanceMethod() {
        return wrapped.isInstanceMethod();
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return wrapped.getChildren();
    }

    @Override
    public Set<ARInvocation> getCallsites(ARType function) {
        return wrapped.getCallsites(function);
    }

    @Override
    public List<VariableName> getInData() {
        return wrapped.getInData();
    }

    @Override
    public void setInData(List<VariableName> inData) {
        wrapped.setInData(inData);
    }

    @Override
    public List<VariableName> getOutData() {
        return wrapped.getOutData();
    }

    @Override
    public void setOutData(List<VariableName> outData) {
        wrapped.setOutData(outData);
    }

    @Override
    public ARTypeEntry getEnclosingFunctionEntry() {
        return wrapped.getEnclosingFunctionEntry();
    }

    @Override
    protected void setEnclosingFunctionEntry(ARTypeEntry enclosingFunctionEntry) {
        wrapped.setEnclosingFunctionEntry(enclosingFunctionEntry);
    }

    @Override
    public ARType getParent() {
        return wrapped.getParent();
    }

    @Override
    public void setParent(ARType parent) {
        wrapped.setParent(parent);
    }

    @Override
    public Position getPosition() {
        return wrapped.getPosition();
    }

    @Override
    public void setPosition(Position position) {
        wrapped.setPosition(position);
    }

    @Override
    public Set<ARType> getDirectSubtypes() {
        return wrapped.getDirectSubtypes();
    }

    @Override
    public ARFile getARFile() {
        return wrapped.getARFile();
    }

    @Override
    public Collection<AbstractRepresentationNode> getDescendants() {
        return wrapped.getDescendants();
    }

    @Override
    public String toCode(boolean logical) {
        return wrapped.toCode(logical);
    }

    @Override
    public String toCode() {
        return wrapped.toCode();
    }

    @Override
    public Transformer getTransformer() {
        return wrapped.getTransformer();
    }

    @Override
    public void setTransformer(Transformer transformer) {
        wrapped.setTransformer(transformer);
    }

    @Override
    public AnalysisNode.Color getColor() {
        return wrapped.getColor();
    }

    @Override
    public void setColor(AnalysisNode.Color color) {
        wrapped.setColor(color);
    }

    @Override
    public Collection<AnalysisNode> getPredecessors() {
        return wrapped.getPredecessors();
    }

    @Override
    public void setPredecessors(Collection<AnalysisNode> predecessors) {
        wrapped.setPredecessors(predecessors);
    }

    @Override
    public Collection<AnalysisNode> getSuccessors() {
        return wrapped.getSuccessors();
    }

    @Override
    public void setSuccessors(Collection<AnalysisNode> successors) {
        wrapped.setSuccessors(successors);
    }

    @Override
    public Set<ARType> getTargets() {
        return wrapped.getTargets();
    }

    @Override
    public Set<String> getNamesUsedInType() {
        return wrapped.getNamesUsedInType();
    }

    @Override
    protected void connectDataEdges(AbstractRepresentationNode root) {
        wrapped.connectDataEdges(root);
    }

    @Override
    public VariableName createNewVarWithUniqueName() {
        return null;
    }

    @Override
    public ArrayList<InDataPort> getInDataPorts() {
        return wrapped.getInDataPorts();
    }

    @Override
    public ArrayList<OutDataPort> getOutDataPorts() {
        return wrapped.getOutDataPorts();
    }

    @Override
    public void setOutDataPortsValues(Set<ARType> data) {
        wrapped.setOutDataPortsValues(data);
    }

    @Override
    public int getId() {
        return wrapped.getId();
    }

    @Override
    public StubNode getStubNode() {
        return wrapped.getStubNode();
    }

    @Override
    public void setStubNode(StubNode stub) {
        wrapped.setStubNode(stub);
    }

    @Override
    public String getFullyQualifiedName() {
        return wrapped.getFullyQualifiedName();
    }

    @Override
    public ARType getARClass() {
        return wrapped.getARClass();
    }

    @Override
    public List<VariableDeclaration> getVariableDeclarations() {
        return wrapped.getVariableDeclarations();
    }

    @Override
    public String toJsonString() {
        return wrapped.toJsonString();
    }

    @Override
    public CallSites getCallSites() {
        return wrapped.getCallSites();
    }

    @Override
    public void clearData() {
        wrapped.clearData();
    }

    @Override
    public ARClass searchDeclaredClass(String requestedClass) {
        return wrapped.searchDeclaredClass(requestedClass);
    }

    @Override
    public boolean containsVariableDeclaration(String varName) {
        return wrapped.containsVariableDeclaration(varName);
    }

    @Override
    public Set<ARType> getDirectSubtypes(String name) {
        return wrapped.getDirectSubtypes(name);
    }

    @Override
    public String toCodeParent() {
        return wrapped.toCodeParent();
    }

    @Override
    public String getFilepath() {
        return wrapped.getFilepath();
    }

    @Override
    public Set<ARType> getParents(ARType arType) {
        return wrapped.getParents(arType);
    }

    @Override
    public boolean isStaticField(String varName) {
        return wrapped.isStaticField(varName);
    }
}
