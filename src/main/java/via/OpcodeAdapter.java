/*
 * Updates a symbolic operand stack and local slots, held in the generator's current FlowNode, as
 * each bytecode instruction is visited. Values are ints. Loads, stores, dups and swaps move
 * existing values unchanged. Each instruction that yields a new value pops its operands and pushes
 * -3 in its place. Each visit needs the stack to already hold the operands the instruction
 * consumes.
 */
package via;

public class OpcodeAdapter extends OpcodeVisitor {
    private AbstractFlowAnalysis generator;

    public OpcodeAdapter(AbstractFlowAnalysis generator) {
        this.generator = generator;
    }

    @Override
    public void visitArrayLength() {
        // Array length consumes the array reference and yields one new value.
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public void visitArrayLoad(TypedInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public void visitArrayStore(TypedInstruction instruction) {
        // A store consumes array, index and value and pushes nothing.
        this.generator.result.pop();
        this.generator.result.pop();
        this.generator.result.pop();
    }

    @Override
    public void visitBinaryOp(BinaryOpInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public void visitComparison(ComparisonInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public void visitConditionalBranch(ConditionalBranchInstruction instruction) {
        // Both compared operands are consumed, and branching leaves nothing on the stack.
        this.generator.result.pop();
        this.generator.result.pop();
    }

    @Override
    public void visitConstant(ConstantInstruction instruction) {
        this.generator.result.push(-3);
    }

    @Override
    public void visitConversion(ConversionInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public final void visitDup(DupInstruction instruction) {
        // size is the number of words copied, and delta is the number of words lying beneath them
        // that the copies are inserted under. -4 marks a slot that was not popped.
        int stackOut = instruction.size;
        byte stackIn = instruction.delta;
        assert stackOut == 1 || stackOut == 2;
        assert stackIn == 0 || stackIn == 1 || stackIn == 2;
        // Example: size 1 and delta 1 give a total of 2. With a stack of [..., a, b] this pops
        // t1=b and t0=a, then pushes b, a, b, giving [..., b, a, b]. A plain duplicate with size 1
        // and delta 0 pops b and pushes it twice.
        int total = stackOut + stackIn;
        int t1 = this.generator.result.pop();
        int t0 = total > 1 ? this.generator.result.pop() : -4;
        int t2 = total > 2 ? this.generator.result.pop() : -4;
        int t3 = total > 3 ? this.generator.result.pop() : -4;
        // For a two-word copy, the lower copied word is pushed first so that the copied pair lands
        // in the same order as the original.
        if (stackOut > 1) {
            this.generator.result.push(t0);
        }
        this.generator.result.push(t1);
        if (t3 != -4) {
            this.generator.result.push(t3);
        }
        if (t2 != -4) {
            this.generator.result.push(t2);
        }
        if (t0 != -4) {
            this.generator.result.push(t0);
        }
        this.generator.result.push(t1);
    }

    @Override
    public void visitGet(FieldInstruction instruction) {
        this.popOperands((OperandInstruction) instruction);
        this.generator.result.push(-3);
    }

    /**
     * Pops as many slots as the instruction reports consuming, which covers receivers and
     * arguments alike.
     */
    protected final void popOperands(OperandInstruction instruction) {
        for (int i = 0; i < instruction.getPoppedCount(); ++i) {
            this.generator.result.pop();
        }
    }

    @Override
    public void visitInstanceOf(TypedInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public void visitInvoke(InvokeInstruction instruction) {
        this.popOperands((OperandInstruction) instruction);
        // The return type is resolved with the loader of the analysed method's declaring class. A
        // void call leaves nothing on the stack.
        if (!TypeRefFactory.create(this.generator.context.method.getDeclaringClass().getClassLoader().getReference(), SignatureUtil.getReturnType(instruction.getMethodSignature())).equals(TypeRef.VOID)) {
            this.generator.result.push(-3);
        }
    }

    @Override
    public void visitMonitor(MonitorInstruction instruction) {
        this.generator.result.pop();
    }

    @Override
    public void visitLocalLoad(LocalInstruction instruction) {
        // Pushes the value held in the local slot, so a store followed by a load carries the same
        // value through.
        int i = this.generator.result.getLocal(instruction.getVarIndex());
        this.generator.result.push(i);
    }

    @Override
    public void visitLocalStore(LocalInstruction instruction) {
        int local = instruction.getVarIndex();
        int t = this.generator.result.pop();
        this.generator.result.setLocal(local, t);
    }

    @Override
    public void visitNew(NewInstruction instruction) {
        this.popOperands((OperandInstruction) instruction);
        this.generator.result.push(-3);
    }

    @Override
    public final void visitPop(PopInstruction instruction) {
        // Pops one slot for each counted value.
        for (int i = 0; i < instruction.count; ++i) {
            this.generator.result.pop();
        }
    }

    @Override
    public void visitPut(FieldInstruction instruction) {
        this.popOperands((OperandInstruction) instruction);
    }

    @Override
    public void visitShift(ShiftInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

    @Override
    public final void visitSwap() {
        FlowNode state = this.generator.result;
        // Swaps the top two entries in place, so the stack must hold at least two entries.
        int t = state.stack[state.stackSize - 1];
        state.stack[state.stackSize - 1] = state.stack[state.stackSize - 2];
        state.stack[state.stackSize - 2] = t;
    }

    @Override
    public void visitSwitch(SwitchInstruction instruction) {
        this.generator.result.pop();
    }

    @Override
    public void visitThrow(ThrowInstruction instruction) {
        int t = this.generator.result.pop();
        // throwing discards the operand stack except for the exception itself
        this.generator.result.stackSize = 0;
        this.generator.result.push(t);
    }

    @Override
    public void visitUnaryOp(UnaryOpInstruction instruction) {
        this.generator.result.pop();
        this.generator.result.push(-3);
    }

}
