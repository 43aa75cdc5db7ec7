/*
 * Abstract decorator around an ARMethod: each override here forwards to the wrapped node, so reads
 * return its data and setters change it. Subclasses change behaviour by overriding selected
 * methods on top of this forwarding. State in the wrapper's own inherited fields is bypassed by
 * these overrides. For example, the parameters list the wrapper inherits stays empty while
 * getParameters returns the wrapped method's list.
 */
package org.lorlerix.analysis.ar.nodes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.Transformer;

public abstract class ARMethodWrapper extends ARMethod {
    /**
     * Node that all the forwarding calls use; it is protected so subclasses can set or replace it,
     * and any forwarding call fails with a NullPointerException while it is null.
     */
    protected ARMethod wrapped;

    protected ARMethodWrapper(final ARMethod method) {
        this.wrapped = method;
    }

    /**
     * Leaves wrapped null, so a subclass using this constructor must assign wrapped before any
     * forwarding method runs.
     */
    protected ARMethodWrapper() {
    }

    @Override
    public String getVarargs() {
        return wrapped.getVarargs();
    }

    @Override
    public String getKwargs() {
        return wrapped.getKwargs();
    }

    @Override
    public List<String> getParameters() {
        return wrapped.getParameters();
    }

    @Override
    public boolean isConstructor() {
        return wrapped.isConstructor();
    }

    @Override
    public void setConstructor(boolean constructor) {
        // Writes to the wrapped method, so every other holder of that method sees the changed
        // flag.
        wrapped.setConstructor(constructor);
    }

    @Override
    public boolean isStatic() {
        return wrapped.isStatic();
    }

    @Override
    public boolean isClassMethod() {
        // Class membership comes from the wrapped method's parent, the same node getParent below
        // returns.
        return wrapped.isClassMethod();
    }

    @Override
    public boolean isInstanceMethod() {
        return wrapped.isInstanceMethod();
    }

    @Override
    public <T, R> T accept(ARVisitor<T, R> visitor, R arg) {
        // The visitor is dispatched on the wrapped node, so visit receives the inner ARMethod, not
        // this wrapper, and wrapper overrides are not seen during the visit.
        return wrapped.accept(visitor, arg);
    }

    @Override
    public List<AbstractRepresentationNode> getCfg() {
        return wrapped.getCfg();
    }

    @Override
    public String getName() {
        return wrapped.getName();
    }

    @Override
    public void setName(final String name) {
        // Renames the wrapped method itself, not just this view of it.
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
    public void addNameToScope(final String name) {
        wrapped.addNameToScope(name);
    }

    @Override
    public VariableName createNewVarWithUniqueName() {
        return null;
    }

    @Override
    public String toString() {
        // Logs and messages show the wrapped method's text.
        return wrapped.toString();
    }

    @Override
    public Collection<AbstractRepresentationNode> getChildren() {
        return wrapped.getChildren();
    }

    @Override
    public ARType getParent() {
        return wrapped.getParent();
    }

    @Override
    public void setParent(ARType parent) {
        // Sets the parent of the wrapped node; the wrapper holds no separate place in the tree.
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
    public Collection<AbstractRepresentationNode> getDescendants() {
        return wrapped.getDescendants();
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
        // Graph edges are stored on the wrapped node, so connecting the wrapper links the inner
        // method.
        wrapped.setSuccessors(successors);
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
    public void addCallSite(ARInvocation invocation, ARType method) {
        // Call sites are recorded on the wrapped method, and both call-site queries below read
        // them back from it.
        wrapped.addCallSite(invocation, method);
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
    public Set<String> getNamesUsedInType() {
        return wrapped.getNamesUsedInType();
    }

    @Override
    public void addLocation(Location location) {
        wrapped.addLocation(location);
    }

    @Override
    protected void connectDataEdges(AbstractRepresentationNode from) {
        // This protected hook is forwarded too, so data edges built from this wrapper start at the
        // wrapped method.
        wrapped.connectDataEdges(from);
    }

    @Override
    public Set<ARInvocation> getCallsites(ARType target) {
        return wrapped.getCallsites(target);
    }

    @Override
    public Set<ARType> getTargets() {
        return wrapped.getTargets();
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
    public ARFile getARFile() {
        return wrapped.getARFile();
    }

    @Override
    public String toCode(boolean includeComments) {
        return wrapped.toCode(includeComments);
    }

    @Override
    public String toCode() {
        return wrapped.toCode();
    }

    @Override
    public void setOutDataPortsValues(Set<ARType> outDataVars) {
        wrapped.setOutDataPortsValues(outDataVars);
    }

    @Override
    public int getId() {
        // Returns the wrapped method's id, so the wrapper and its inner method share one
        // identifier.
        return wrapped.getId();
    }

    @Override
    public TypeIdentifier getReturnType() {
        return wrapped.getReturnType();
    }

    @Override
    public StubNode getStubNode() {
        return wrapped.getStubNode();
    }

    @Override
    public void setStubNode(StubNode stubNode) {
        wrapped.setStubNode(stubNode);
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
        // The JSON comes from the wrapped method alone.
        return wrapped.toJsonString();
    }

    @Override
    public CallSites getCallSites() {
        return wrapped.getCallSites();
    }

    @Override
    public void clearData() {
        // Clears the data held by the wrapped method, affecting every user of it.
        wrapped.clearData();
    }

    @Override
    public ARClass searchDeclaredClass(String s) {
        return wrapped.searchDeclaredClass(s);
    }

    @Override
    public boolean containsVariableDeclaration(String s) {
        return wrapped.containsVariableDeclaration(s);
    }

    @Override
    public boolean isStaticField(String s) {
        return wrapped.isStaticField(s);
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
    public Set<ARType> getParents(ARType parent) {
        // Reports the wrapped node's ancestry.
        return wrapped.getParents(parent);
    }
}
