/*
 * Wires a tree of abstract representation nodes into control flow and data flow. Each visit
 * receives as context the node it must run before, splices the visited node in front of that
 * context, and then visits sub-expressions with the visited node as their context, so operands end
 * up ahead of their user. A data edge is a fresh uniquely named variable from the ARType given at
 * construction, appended to the producer's out-data and the consumer's in-data. Each visit returns
 * the node whose out-data the caller links from.
 */
package via;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.lorlerix.analysis.AnalysisNode;
import org.lorlerix.analysis.ar.nodes.ARClass;
import org.lorlerix.analysis.ar.nodes.ARType;
import org.lorlerix.analysis.ar.nodes.ARVisitor;
import org.lorlerix.analysis.ar.nodes.AbstractRepresentationNode;
import org.lorlerix.analysis.ar.nodes.Assignment;
import org.lorlerix.analysis.ar.nodes.DefaultAssignment;
import org.lorlerix.analysis.ar.nodes.ImportAll;
import org.lorlerix.analysis.ar.nodes.ImportAllReceiver;
import org.lorlerix.analysis.ar.nodes.MemberExpression;
import org.lorlerix.analysis.ar.nodes.MethodInvocation;
import org.lorlerix.analysis.ar.nodes.Return;
import org.lorlerix.analysis.ar.nodes.StubNode;
import org.lorlerix.analysis.ar.nodes.UnpackArgument;
import org.lorlerix.analysis.ar.nodes.VariableName;

/**
 * create data flow graph
 */
public final class DataFlowVisitor extends ARVisitor {

    /**
     * The checks below run only when assertions are enabled for ARType's class, not for this
     * class.
     */
    private static boolean assertionsOff = !ARType.class.desiredAssertionStatus();
    private ARType type;

    public DataFlowVisitor(ARType type) {

        this.type = type;
    }

    /**
     * Hands each side a single-element set naming the other: prev gets node as its successor and
     * node gets prev as its predecessor.
     */
    private static void connect(AnalysisNode prev, AnalysisNode node) {

        prev.setSuccessors(Collections.singleton(node));
        node.setPredecessors(Collections.singleton(prev));
    }

    /**
     * Splices the assignment before context, then visits the right-hand side so it runs first. A
     * member-expression target has its object visited next, so in-data is ordered object then
     * value: for a.b = f(), the assignment gets [v1 from a, v2 from f()]. Any other target is not
     * visited.
     */
    private AbstractRepresentationNode visitAssignment(Assignment assignment, AbstractRepresentationNode context) {

        connectNodes(assignment, context);
        AbstractRepresentationNode rhs = (AbstractRepresentationNode) assignment.getRhs().accept(this, assignment);
        AbstractRepresentationNode lhs = assignment.getLhs();
        if (lhs instanceof MemberExpression) {
            AbstractRepresentationNode object = (AbstractRepresentationNode) ((MemberExpression)lhs).getObject().accept(this, assignment);
            linkNodes(object, assignment);
        }
        linkNodes(rhs, assignment);
        return assignment;
    }

    /**
     * One fresh variable is appended to both src's out-data and dest's in-data, so the same
     * VariableName names the value passed between them.
     */
    private void linkNodes(AbstractRepresentationNode src, AbstractRepresentationNode dest) {

        VariableName vn = type.createNewVarWithUniqueName();
        List<VariableName> srcOutputs = src.getOutData();
        List<VariableName> destInputs = dest.getInData();
        srcOutputs.add(vn);
        destInputs.add(vn);
    }

    /**
     * Shared by the nodes with one sub-expression: splice node before context, then link that
     * sub-expression in as node's argument.
     */
    private AbstractRepresentationNode visitExpression(AbstractRepresentationNode node, AnalysisNode context, AbstractRepresentationNode expression) {

        connectNodes(node, (AbstractRepresentationNode) context);
        visitArgument(expression, node);
        return node;
    }

    /**
     * Links the node that the visit returns, which need not be arg itself, into context's in-data.
     */
    private void visitArgument(AbstractRepresentationNode arg, AbstractRepresentationNode context) {

        AbstractRepresentationNode represetation = (AbstractRepresentationNode) arg.accept(this, context);
        List<VariableName> outData = represetation.getOutData();
        VariableName vn = type.createNewVarWithUniqueName();
        outData.add(vn);
        context.getInData().add(vn);
    }

    /**
     * Places toConnect just before last: each existing predecessor of last is pointed at
     * toConnect, then toConnect is pointed at last. If the predecessor collection is null, only
     * the second step runs.
     */
    private void connectNodes(AbstractRepresentationNode toConnect, AbstractRepresentationNode last) {

        Collection<AnalysisNode> predecessors = last.getPredecessors();
        if (predecessors != null) {
            linkAll(predecessors, toConnect);
        }
        connect(toConnect, last);
    }

    private void linkAll(Collection<AnalysisNode> predecessors, AbstractRepresentationNode last) {

        predecessors.forEach(prev -> connect(prev, last));
    }

    /**
     * Fallback for node kinds with no dedicated visit: a control-flow splice and no data edges.
     */
    @Override
    public final Object visit(AbstractRepresentationNode node, Object context) {

        AbstractRepresentationNode context2 = (AbstractRepresentationNode) context;
        AbstractRepresentationNode retval = node;
        connectNodes(node, context2);
        return retval;
    }

    @Override
    public final Object visit(UnpackArgument node, Object context) {

        return visitExpression(node, (AbstractRepresentationNode) context, node.getExpression());
    }

    /**
     * The receiver is spliced first so that its first predecessor can be read. With assertions on,
     * that predecessor must be an ImportAll. Its output is then linked into the receiver.
     */
    @Override
    public final Object visit(ImportAllReceiver node, Object context) {

        AbstractRepresentationNode context2 = (AbstractRepresentationNode) context;
        connectNodes(node, context2);
        AnalysisNode predecessor = (AnalysisNode) (node.getPredecessors().iterator()).next();
        if(!assertionsOff && !(predecessor instanceof ImportAll)) {
            throw new AssertionError();
        } else {
            linkNodes((AbstractRepresentationNode) predecessor, node);
            return node;
        }
    }

    @Override
    public final Object visit(MemberExpression node, Object context) {

        return visitExpression(node, (AbstractRepresentationNode) context, node.object);
    }

    @Override
    public final Object visit(Return node, Object context) {

        return visitExpression(node, (AbstractRepresentationNode) context, node.getExpression());
    }

    /**
     * The target is visited with this invocation as context, so it runs before the call, and its
     * result becomes the first input. A member-expression target also adds its object's single
     * output variable, giving in-data [target, receiver, args...]. Arguments are then visited in
     * order, and each one adds one fresh input. An empty argument list adds none.
     */
    @Override
    public final Object visit(MethodInvocation node, Object context) {

        AbstractRepresentationNode context2 = (AbstractRepresentationNode) context;
        connectNodes(node, context2);
        AbstractRepresentationNode target = (AbstractRepresentationNode) node.getTarget().accept(this, node);
        List<VariableName> output = target.getOutData();
        VariableName var = type.createNewVarWithUniqueName();
        output.add(var);
        node.getInData().add(var);
        if(target instanceof MemberExpression) {
            List<VariableName> objectOut = ((MemberExpression)target).getObject().getOutData();
            if (!assertionsOff && objectOut.size() != 1) {
                throw new AssertionError();
            }
            node.getInData().add(objectOut.get(0));
        }
        List arguments = node.getArguments();
        if(arguments.size() == 1) {
            visitArgument((AbstractRepresentationNode)arguments.get(0), node);
        } else if(arguments.size() > 1) {
            visitArgument((AbstractRepresentationNode)arguments.get(0), node);
            for(int i = 1; i < arguments.size(); ++i) {
                AbstractRepresentationNode argNode = (AbstractRepresentationNode)arguments.get(i);
                List<VariableName> argOutput = ((AbstractRepresentationNode)argNode.accept(this, node)).getOutData();
                VariableName vn = type.createNewVarWithUniqueName();
                argOutput.add(vn);
                node.getInData().add(vn);
            }
        }
        return node;
    }

    @Override
    public final Object visit(DefaultAssignment node, Object context) {

        return visitAssignment(node, (AbstractRepresentationNode) context);
    }

    @Override
    public final Object visit(Assignment node, Object context) {

        return visitAssignment(node, (AbstractRepresentationNode) context);
    }

    /**
     * Splices the class before context and links each superclass expression in as an input. Body
     * nodes are visited, with the class as context, only when the CFG holds more than one node,
     * and StubNode entries are skipped.
     */
    @Override
    public final Object visit(ARClass node, Object context) {

        AbstractRepresentationNode context2 = (AbstractRepresentationNode) context;
        connectNodes(node, context2);
        List<AbstractRepresentationNode> superClassExpressions = node.getSuperClassExpressions();
        Iterator superClassExpressionsIt = superClassExpressions.iterator();
        while(superClassExpressionsIt.hasNext()) {
            AbstractRepresentationNode superClassExpression =  (AbstractRepresentationNode)superClassExpressionsIt.next();
            visitArgument(superClassExpression, node);
        }
        List cfg = node.getCfg();
        if(cfg.size() > 1) {
            Iterator cfgIt = cfg.iterator();
            while(cfgIt.hasNext()) {
                AbstractRepresentationNode cfgNode = (AbstractRepresentationNode)cfgIt.next();
                if(!(cfgNode instanceof StubNode)) {
                    cfgNode.accept(this, node);
                }
            }
        }
        return node;
    }
}
