/*
 * Represents a JavaScript function, or a script's top level, as a call-graph node whose single
 * CallInstruction carries the script, its location, its call lines and a FunctionReference back to
 * this node. Identity comes only from the key, and the accessors for Java analysis data return
 * null, false or an empty iterator.
 */
package via;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a JavaScript call graph: a function, or the top level of a script, that the application
 * runs. Its instruction holds its lines in the original source.
 */
public final class JsCallGraphNode implements CallGraphNode3 {
    /**
     * Only this key decides equals and hashCode, so two nodes with equal keys match even when
     * their names differ.
     */
    final CallGraphNode2 key;
    /**
     * The script's path relative to the application, and the function's name after ':'.
     */
    public final String name;
    private final CallInstruction instruction;
    /**
     * Stays 0 until setIndex assigns the node its position.
     */
    private int index;

    JsCallGraphNode(CallGraphNode2 key, String name, SourceNode script, SourceLocation location, List<Integer> callLines) {
        this.key = key;
        this.name = name;
        // The instruction is built once here and shared by every later getInstruction and getNode
        // call.
        this.instruction = new CallInstruction(script, location, callLines, new FunctionReference(this));
    }

    @Override
    public CallInstruction getInstruction() {
        return instruction;
    }

    @Override
    public CodeBody getNode() {
        // Each call wraps the same instruction in a new CodeBody.
        return new CodeBody(instruction);
    }

    @Override
    public String getFile() {
        return instruction.getLocation().getUrl().getFile();
    }

    @Override
    public RouteTarget getMethodRef() {
        return null;
    }

    @Override
    public RouteResult getRouteResult() {
        return null;
    }

    @Override
    public boolean isCallFrom(CallSiteRef edge, CallGraphNode3 source) {
        return false;
    }

    @Override
    public IrMethod getIrMethod() {
        return null;
    }

    @Override
    public RouteInfo getRouteInfo() {
        return null;
    }

    @Override
    public Iterator<CallSiteRef> getCallSiteIterator() {
        // No call sites are exposed, and isCallFrom always answers false.
        return Collections.emptyIterator();
    }

    @Override
    public ClassRepository getClassHierarchy() {
        return null;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JsCallGraphNode && key.equals(((JsCallGraphNode) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Node: <Code body of " + instruction.getLocation() + " (" + name + ")>";
    }
}
