/*
 * Reads the bytecode of a class-file method through WALA's Shrike, turning call sites into
 * CallSiteRef values and raw instructions into this program's Instruction wrappers. Both readers
 * cast the inherited method to ShrikeCTMethod and rethrow Shrike's InvalidClassFileException as a
 * checked exception of their own that carries the method signature and the cause's message.
 */
package via;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.ShrikeCTMethod;
import com.ibm.wala.shrike.shrikeBT.IInstruction;
import com.ibm.wala.shrike.shrikeBT.InvokeDynamicInstruction;
import com.ibm.wala.shrike.shrikeCT.InvalidClassFileException;

/**
 * A method read from a class file, whose call sites and instructions can be read.
 */
public final class MethodTarget extends RouteTarget {

    MethodTarget(ShrikeCTMethod method, ClassRepository repository) {
        super(method, repository);
    }

    /**
     * The call sites of the method's invoke instructions.
     */
    public final Collection<CallSiteRef> getDirectCallSites() throws ResolutionException {
        try {
            List<CallSiteRef> sites = new ArrayList<>();
            // The cast holds because the constructor hands a ShrikeCTMethod to the superclass.
            for (CallSiteReference site : ((ShrikeCTMethod) method).getCallSites()) {
                sites.add(CallSiteRef.of(site));
            }
            return sites;
        } catch (InvalidClassFileException e) {
            throw new ResolutionException("Can't read call sites of " + method.getSignature() + ": " + e.getMessage());
        }
    }

    public final Instruction[] getInstructions() throws AnalysisException3 {
        try {
            Object[] code = ((ShrikeCTMethod) method).getInstructions();
            // A method with no code yields null rather than an empty array, so callers must test
            // for null.
            if (code == null) return null;
            Instruction[] result = new Instruction[code.length];
            for (int i = 0; i < code.length; i++) {
                // Each slot of the result keeps the index of its bytecode element, so positions in
                // both arrays line up one to one.
                IInstruction instruction = (IInstruction) code[i];
                // Only lambdas name the method they wrap among their bootstrap arguments.
                result[i] = instruction instanceof InvokeDynamicInstruction
                        && ((InvokeDynamicInstruction) instruction).getBootstrap().isBootstrapForJavaLambdas()
                        ? new InvokeInstruction(instruction, ((InvokeDynamicInstruction) instruction).getBootstrap())
                        : new Instruction(instruction);
            }
            return result;
        } catch (InvalidClassFileException e) {
            throw new AnalysisException3("Can't read instructions of " + method.getSignature() + ": " + e.getMessage());
        }
    }
}
