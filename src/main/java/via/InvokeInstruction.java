package via;

import com.ibm.wala.shrike.shrikeBT.IInstruction;
import com.ibm.wala.shrike.shrikeBT.IInvokeInstruction;
import com.ibm.wala.shrike.shrikeCT.BootstrapMethodsReader;

/**
 * An invokedynamic instruction. Its operands are the bootstrap method's arguments as constant pool
 * indexes; for a lambda, operand 1 is the handle of the method the lambda wraps.
 */
public final class InvokeInstruction extends Instruction {

    private final BootstrapMethodsReader.BootstrapMethod bootstrap;

    InvokeInstruction(IInstruction instruction, BootstrapMethodsReader.BootstrapMethod bootstrap) {
        super(instruction);
        this.bootstrap = bootstrap;
    }

    public final InvokeInstruction getOperands() {
        return this;
    }

    public final String getMethodSignature() {
        // Assumes the wrapped instruction is an IInvokeInstruction; any other kind throws
        // ClassCastException here.
        return ((IInvokeInstruction) instruction).getMethodSignature();
    }

    public final int getOperand(int i) {
        // Gives the constant pool index of bootstrap argument i, not the resolved constant.
        return bootstrap.callArgumentIndex(i);
    }
}
