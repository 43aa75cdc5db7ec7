package via;

import java.util.Arrays;

/**
 * The verification state at the start of one basic block of a method: the types of its locals and
 * stack, merged from every block that flows into it.
 */
final class Frame {

    final int index;
    final int start;
    final int end;
    boolean queued;
    boolean reached;
    private int[] locals;
    private int[] stack;

    Frame(int index, int start, int end, int[] initialLocals) {
        this.index = index;
        this.start = start;
        this.end = end;
        this.locals = initialLocals;
        this.stack = new int[0];
    }

    /**
     * Merges an incoming state: locals whose types differ become top, stack values whose object
     * types differ become Object; the first merge makes the frame reached. Returns whether the
     * frame's state changed.
     */
    boolean merge(int[] inLocals, int localCount, int[] inStack, int stackSize, TypeTable types) {
        // The first incoming state replaces the locals given at construction entirely.
        if (!reached) {
            reached = true;
            locals = Arrays.copyOf(inLocals, localCount);
            stack = Arrays.copyOf(inStack, stackSize);
            return true;
        }
        // Every path into a block must bring the same stack depth. A different depth is rejected
        // rather than merged.
        if (stackSize != stack.length) {
            throw new IllegalStateException("stack size mismatch at offset " + start);
        }
        boolean changed = false;
        // Locals beyond the shorter of the two lists are dropped, and dropping counts as a change.
        int count = Math.min(locals.length, localCount);
        if (count < locals.length) {
            locals = Arrays.copyOf(locals, count);
            changed = true;
        }
        for (int i = 0; i < count; i++) {
            // A differing local becomes 0 (top). A local already 0 stays 0, so repeated merges
            // only lose information and the fixpoint ends.
            if (locals[i] != inLocals[i] && locals[i] != 0) {
                locals[i] = 0;
                changed = true;
            }
        }
        for (int i = 0; i < stackSize; i++) {
            if (stack[i] != inStack[i]) {
                int object = TypeUtil.classType("java/lang/Object", types);
                // Differing stack entries are accepted only when both have low byte 7; every other
                // mismatch throws.
                if ((stack[i] & 255) != 7 || (inStack[i] & 255) != 7) {
                    throw new IllegalStateException("stack type mismatch at offset " + start);
                }
                // Once a slot holds Object it stays, so only the first widening of a slot reports
                // a change.
                if (stack[i] != object) {
                    stack[i] = object;
                    changed = true;
                }
            }
        }
        return changed;
    }

    int[] inputLocals() {
        // A copy is returned, so callers may change it without touching the frame's state.
        return locals.clone();
    }

    int[] stack() {
        // A copy is returned, so callers may change it without touching the frame's state.
        return stack.clone();
    }

    /**
     * The locals as a StackMapTable lists them: a long or double once for its two slots, trailing
     * tops left out.
     */
    int[] outputLocals() {
        int[] result = new int[locals.length];
        int count = 0;
        for (int i = 0; i < locals.length; i++) {
            result[count++] = locals[i];
            if (TypeUtil.isWide(locals[i])) {
                // The second slot of a wide value is skipped. For example, four locals holding
                // int, long, its second slot and int give three entries.
                i++;
            }
        }
        // Trailing zeros (top) are trimmed, so locals that are all top give an empty array.
        while (count > 0 && result[count - 1] == 0) {
            count--;
        }
        return Arrays.copyOf(result, count);
    }
}
