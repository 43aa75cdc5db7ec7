/*
 * A base visitor with one hook per bytecode operation kind; a subclass overrides just the hooks it
 * needs and the rest do nothing.
 */
package via;

/**
 * Visits bytecode operations, one method per kind (WALA Shrike's IInstruction.Visitor); each does
 * nothing unless overridden.
 */
public abstract class OpcodeVisitor {

    /**
     * Forwards to visitConversion, so a subclass that overrides only visitConversion also sees
     * conversions reaching it through this entry.
     */
    public void visit(Conversion instruction) {
        visitConversion(instruction);
    }

    /**
     * Array length and swap take no argument, so an override learns only that the operation
     * occurred.
     */
    public void visitArrayLength() {
    }

    /**
     * Array loads and stores share TypedInstruction; an override tells them apart only by which
     * hook was called.
     */
    public void visitArrayLoad(TypedInstruction instruction) {
    }

    public void visitArrayStore(TypedInstruction instruction) {
    }

    public void visitBinaryOp(BinaryOpInstruction instruction) {
    }

    public void visitComparison(ComparisonInstruction instruction) {
    }

    public void visitConditionalBranch(ConditionalBranchInstruction instruction) {
    }

    public void visitConstant(ConstantInstruction instruction) {
    }

    public void visitConversion(ConversionInstruction instruction) {
    }

    public void visitDup(DupInstruction instruction) {
    }

    public void visitGet(FieldInstruction instruction) {
    }

    public void visitInstanceOf(TypedInstruction instruction) {
    }

    public void visitInvoke(InvokeInstruction instruction) {
    }

    public void visitMonitor(MonitorInstruction instruction) {
    }

    public void visitLocalLoad(LocalInstruction instruction) {
    }

    public void visitLocalStore(LocalInstruction instruction) {
    }

    public void visitNew(NewInstruction instruction) {
    }

    public void visitPop(PopInstruction instruction) {
    }

    public void visitPut(FieldInstruction instruction) {
    }

    public void visitShift(ShiftInstruction instruction) {
    }

    public void visitSwap() {
    }

    public void visitSwitch(SwitchInstruction instruction) {
    }

    public void visitThrow(ThrowInstruction instruction) {
    }

    public void visitUnaryOp(UnaryOpInstruction instruction) {
    }
}
