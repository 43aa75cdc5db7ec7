package via;

import java.util.Arrays;

/**
 * The machine state at a point of a method: a value per stack slot and per local. Values are
 * numbers; -1 marks a local never set, -3 a computed value.
 */
public class FlowNode implements FlowValue {

    private static final int UNSET = -1;

    public int[] stack = new int[4];
    public int stackSize;
    private int[] locals = new int[0];

    public final void push(int value) {
        if (stackSize == stack.length) {
            // The array doubles when full, so from the initial 4 slots capacity grows to 8, 16,
            // 32.
            stack = Arrays.copyOf(stack, stack.length * 2);
        }
        stack[stackSize++] = value;
    }

    public final int pop() {
        // Callers must not pop an empty stack; stackSize would go to -1 and the read throws
        // ArrayIndexOutOfBoundsException.
        return stack[--stackSize];
    }

    public final int getLocal(int index) {
        // A read past the end returns UNSET, so the array never needs to grow just to read.
        return index < locals.length ? locals[index] : UNSET;
    }

    public final void setLocal(int index, int value) {
        if (index >= locals.length) {
            int length = locals.length;
            // Growing reaches exactly index + 1 slots and fills the new ones with UNSET. For
            // example, setting local 5 on an empty array leaves locals 0 to 4 at -1.
            locals = Arrays.copyOf(locals, index + 1);
            Arrays.fill(locals, length, locals.length, UNSET);
        }
        locals[index] = value;
    }

    /**
     * Whether this state holds the same stack and locals as the other one.
     */
    public final boolean includes(FlowNode other) {
        if (stackSize != other.stackSize) {
            return false;
        }
        // The loop runs to the longer locals array, and missing slots read as UNSET. So a state
        // with trailing UNSET locals equals one without them.
        for (int i = 0; i < Math.max(locals.length, other.locals.length); i++) {
            if (getLocal(i) != other.getLocal(i)) {
                return false;
            }
        }
        // Only live slots below stackSize are compared. Stale values above it never affect
        // equality.
        return Arrays.equals(stack, 0, stackSize, other.stack, 0, stackSize);
    }

    public final boolean isSubsumedBy(FlowNode other) {
        return other.includes(this);
    }

    /**
     * Takes the stack and locals of the other state.
     */
    public final void update(FlowNode other) {
        // The arrays are copied, not shared, so later pushes or setLocal calls on either state
        // leave the other unchanged.
        stack = Arrays.copyOf(other.stack, other.stack.length);
        stackSize = other.stackSize;
        locals = Arrays.copyOf(other.locals, other.locals.length);
    }
}
