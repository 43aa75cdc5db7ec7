/*
 * Reads names from a class file's constant pool entries by index, choosing handle or reference
 * accessors by the entry's type. Parse failures become an AnalysisException3 that names the index
 * and the class.
 */
package via;

import com.ibm.wala.classLoader.ShrikeClass;
import com.ibm.wala.shrike.shrikeCT.ClassConstants;
import com.ibm.wala.shrike.shrikeCT.ConstantPoolParser;
import com.ibm.wala.shrike.shrikeCT.InvalidClassFileException;

/**
 * Reads member references (method refs and method handles) from a class file's constant pool.
 */
public final class ConstantPool {

    private final ShrikeClass klass;

    ConstantPool(ShrikeClass klass) {
        this.klass = klass;
    }

    public final String getMemberName(int index) throws AnalysisException3 {
        try {
            ConstantPoolParser cp = klass.getReader().getCP();
            // A method-handle entry is read through the handle accessors; any other index is read
            // as a field, method or interface reference.
            return cp.getItemType(index) == ClassConstants.CONSTANT_MethodHandle ? cp.getCPHandleName(index) : cp.getCPRefName(index);
        } catch (InvalidClassFileException | IllegalArgumentException e) {
            // Both malformed class files and indices of the wrong kind end up here, so callers
            // only have to catch one exception type.
            throw new AnalysisException3("Bad constant pool entry " + index + " of " + klass.getName() + ": " + e.getMessage());
        }
    }

    public final String getClassName(int index) throws AnalysisException3 {
        try {
            ConstantPoolParser cp = klass.getReader().getCP();
            return cp.getItemType(index) == ClassConstants.CONSTANT_MethodHandle ? cp.getCPHandleClass(index) : cp.getCPRefClass(index);
        } catch (InvalidClassFileException | IllegalArgumentException e) {
            throw new AnalysisException3("Bad constant pool entry " + index + " of " + klass.getName() + ": " + e.getMessage());
        }
    }
}
