package via;

/**
 * The visitor a flow analysis runs a block's operations with for the flow along one edge.
 */
public abstract class OperationFinder extends OpcodeVisitor {
}
