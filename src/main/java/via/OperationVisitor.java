package via;

/**
 * The visitor a flow analysis runs a block's operations with.
 */
public abstract class OperationVisitor extends OpcodeVisitor {
}
