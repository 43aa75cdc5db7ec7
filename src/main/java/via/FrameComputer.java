/*
 * Computes the verification state at the start of each basic block of a method and encodes those
 * states as stack map frames. computeFrames builds one Frame per block boundary, seeds the first
 * block with the entry locals and an empty stack, then runs a worklist: drainQueue takes a block
 * and loads its input state into the shared working fields locals and stack. simulateBlock then
 * interprets each instruction through executeInstruction and merges the resulting state into
 * branch targets, switch targets, covering exception handlers and the fall-through block. Blocks
 * still unreached afterwards are rewritten into nops ending in athrow and given a frame holding a
 * Throwable. writeFrames runs after computeFrames and appends the compact encoding to encoded at
 * encodedLength.
 */
package via;

import java.util.Arrays;

final class FrameComputer {

    final Code method;
    
    /**
     * One Frame per entry of method.blockStarts, in code order, so blocks[i + 1] is the
     * fall-through successor of blocks[i]; each covers the half-open range [start, end).
     */
    Frame[] blocks;
    
    /**
     * Working local types of the block being simulated; each int packs a tag in its low 8 bits
     * and, for tags 7 and 8, a 16-bit value above it, which writeType reads back.
     */
    private int[] locals;
    
    /**
     * Number of valid entries in locals; getLocal reads any index at or past it as type 0.
     */
    private int localCount;
    
    private int[] stack;
    
    /**
     * Depth of the working stack; a long or double occupies one entry here, which is why popLong
     * pops one or two entries depending on TypeUtil.isWide.
     */
    private int stackSize;
    
    /**
     * Worklist of blocks still to simulate, used as a LIFO stack; the queued flag on each Frame
     * keeps a block from being added twice.
     */
    private Frame[] pending;
    
    private int pendingCount;
    
    /**
     * Output buffer for writeFrames; nothing in this class allocates or grows it, so it must
     * already hold an array with enough room.
     */
    byte[] encoded;
    
    /**
     * Next free position in encoded; each Code.writeShort call returns the advanced position,
     * which is stored back here.
     */
    int encodedLength;

    /**
     * Set by a wide prefix (196) and consumed by the next instruction, which then reads a 2-byte
     * local index and gets its wide length from Code.opcodeSize.
     */
    private boolean wideMode;

    /**
     * Only stores the method; blocks and the working arrays start null, so computeFrames has to
     * run before writeFrames.
     */
    FrameComputer(Code method) {
        this.method = method;
        blocks = null;
        stack = null;
        locals = null;
        pending = null;
        encoded = null;
        localCount = 0;
        stackSize = 0;
        pendingCount = 0;
        encodedLength = 0;
        wideMode = false;
    }

    /**
     * Besides computing frames this rewrites the method: unreachable blocks are overwritten in
     * method.code, and exception entries starting at them are removed from method.exceptionTable,
     * lowering exceptionCount.
     */
    final void computeFrames() {
        this.blocks = new Frame[this.method.instructionCount];

        int[] initialLocals = Code.access$11400(this.method);
        for(int i = 0; i < this.method.instructionCount; ++i) {
            int start = this.method.blockStarts[i];
            int end;
            // The last block runs to the end of the code and every other one stops where the next
            // begins, so the ranges tile the code with no gaps.
            if(i == this.method.instructionCount - 1) {
                end = this.method.codeLength;
            } else {
                end = this.method.blockStarts[i + 1];
            }

            this.blocks[i] = new Frame(i, start, end, initialLocals);
        }

        Frame[] predecessors = new Frame[this.blocks.length];
        
        for(int i = 0; i < this.method.exceptionCount; ++i) {
            ExceptionEntry entry = this.method.exceptionTable[i];
            short startOffset = (short) this.method.offsetOf(entry.startPc);
                                                    
            Frame handler = this.blockAt((short) this.method.offsetOf(entry.handlerPc));
            Frame startBlock = this.blockAt(startOffset);
                                                    
            predecessors[handler.index] = startBlock;
        }

        TypeTable labelTable;
        int[] entries = (labelTable = this.method.labels).entries;
        int remaining;
        int[] labelOffsets = new int[remaining = labelTable.size];
        
        // collect the keys of all occupied slots (-1 and -2 mark free ones)
        int slot = 0;
        while(remaining != 0) {
            int key;
            if((key = entries[slot]) != -1 && key != -2) {
                --remaining;
                labelOffsets[remaining] = key;
            }
            ++slot;
        }
        
        for(int i = 0; i < labelOffsets.length; ++i) {
            int labelOffset = labelOffsets[i];
            Frame target = this.blockAt(this.method.labels.lookup(labelOffset, -1));
            predecessors[this.blockAt(labelOffset).index] = target;
        }

        int[] entryLocals = Code.access$11400(this.method);
        // Seed the entry block with the entry locals and an empty stack; it is put on the worklist
        // directly rather than through enqueue.
        this.blocks[0].merge(entryLocals, entryLocals.length, new int[0], 0, this.method.types);
        this.pending = new Frame[1];
        this.pending[0] = this.blocks[0];
        this.pendingCount = 1;
        this.drainQueue();

        for(int i = 0; i < this.blocks.length; ++i) {
            Frame block;
            
            // A block that no simulated path reached gets a frame whose stack holds only a
            // Throwable, matching the athrow written into it below.
            if(!(block = this.blocks[i]).reached) {
                int[] handlerLocals = new int[0];
                int[] handlerStack = new int[]{TypeUtil.classType("java/lang/Throwable", this.method.types)};
                
                // Borrow locals from the first exception entry whose range strictly contains the
                // block start, or that starts strictly inside the block and has a reached handler;
                // with no match the frame keeps empty locals.
                for(int j = 0; j < this.method.exceptionCount; ++j) {
                    ExceptionEntry entry = this.method.exceptionTable[j];
                    int start = this.method.offsetOf(entry.startPc);
                    int end = this.method.offsetOf(entry.endPc);
                    Frame handler = this.blockAt(this.method.offsetOf(entry.handlerPc));
                    
                    if(block.start > start && block.start < end || start > block.start && start < block.end && handler.reached) {
                        handlerLocals = handler.inputLocals();
                        break;
                    }
                }

                // drop the exception entries that start at the unreachable block
                for(int j = 0; j < this.method.exceptionCount; ++j) {
                    ExceptionEntry entry = this.method.exceptionTable[j];
                    
                    if(this.method.offsetOf(entry.startPc) == block.start) {
                        for(int k = j + 1; k < this.method.exceptionCount; ++k) {
                            this.method.exceptionTable[k - 1] = this.method.exceptionTable[k];
                        }
                        this.method.exceptionCount--;
                        // Shifting the later entries down moves a new entry into slot j, so j is
                        // stepped back to examine that slot again.
                        --j;
                    }
                }

                // The boolean from merge is ignored here, so the block is not put on the worklist.
                block.merge(handlerLocals, handlerLocals.length, handlerStack, 1, this.method.types);
                
                // replace the unreachable block with nops followed by athrow
                int last = block.end - 1;
                // -65 is 191 as a signed byte; every earlier byte becomes 0, a one-byte nop, so
                // the block's only real instruction is the final throw.
                this.method.code[last] = -65;
                for(int k = block.start; k < last; ++k) {
                    this.method.code[k] = 0;
                }
            }
        }

        this.drainQueue();
    }

    /**
     * Linear search for the block whose half-open range [start, end) holds offset; the scan stops
     * early at a null slot. An offset outside every block, such as a jump past codeLength, throws
     * IllegalArgumentException.
     */
    private Frame blockAt(int offset) {
        
        Frame block;
        
        for(int i = 0; i < this.blocks.length && (block = this.blocks[i]) != null; ++i) {
            if(offset >= block.start && offset < block.end) { 
                return block;
            }
        }

        throw new IllegalArgumentException("bad offset: " + offset);
    }

    /**
     * True for goto, tableswitch, lookupswitch, the six returns, athrow and goto_w, none of which
     * continue into the next instruction; simulateBlock checks a block's last opcode with it
     * before merging into blocks[index + 1].
     */
    private static boolean endsBlock(int opcode) {
        switch(opcode) {
        case 167:
        case 170:
        case 171:
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
        case 177:
        case 191:
        case 200:
            return true;

        default:
            return false;

        }
    }

    /**
     * goto_w (200) carries a signed 4-byte offset; every other branch has a 2-byte one, cast to
     * short for its sign. Example: bytes 0xFF 0xF6 after a branch at offset 20 read as 65526,
     * become -10, and give target 10.
     */
    private Frame targetBlock(int offset) {
        int target;
        if((this.method.code[offset] & 255) == 200) {
            target = offset + this.readOperand(offset + 1, 4);
        } else {
            target = offset + (short)this.readOperand(offset + 1, 2);
        }

        return this.blockAt(target);
    }

    /**
     * Opcodes with exactly one jump target: the if and if_icmp/if_acmp forms, goto, ifnull,
     * ifnonnull and goto_w. The switches have several targets and are handled apart in
     * simulateBlock.
     */
    private static boolean isBranch(int instruction) {
        switch (instruction) {
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 198:
            case 199:
            case 200:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads fieldSize bytes as a big-endian number, masking each byte with 255 so its sign does
     * not spread. A 4-byte read wraps into a signed int, while 1- and 2-byte reads stay
     * non-negative, so callers cast to short where the operand is signed; a size of 0 yields 0.
     */
    private int readOperand(int offset, int fieldSize) {
        
        int result = 0;
        if(fieldSize > 4) {
            throw new IllegalArgumentException("bad operand size");
            
        } else {
            
            for(int iteration = 0; iteration < fieldSize; ++iteration) {
                result = result << 8 | this.method.code[offset + iteration] & 255;
            }

            return result;

        }
    }

    /**
     * Takes the most recently added block first until the worklist is empty. queued is cleared
     * before simulating so the block can be added again, for example by a loop branching back to
     * it; the loop ends only once no merge reports a change.
     */
    private void drainQueue() {
        while(this.pendingCount > 0) {
            Frame frame = this.pending[--this.pendingCount];
            frame.queued = false;
            // Load the block's input state into the shared working fields that executeInstruction
            // updates.
            this.locals = frame.inputLocals();
            
            this.stack = frame.stack();
            
            this.localCount = this.locals.length;
            
            this.stackSize = this.stack.length;
            
            this.simulateBlock(frame);
        }
    }

    /**
     * Interprets one block in order from the state drainQueue loaded. Each instruction runs before
     * its successors are merged, so branch and switch targets receive the stack with the condition
     * operands or key already popped.
     */
    private void simulateBlock(Frame block) {
        
        int opcode = 0;
        int length;
        
        for(int offset = block.start; offset < block.end; offset += length) {
            opcode = this.method.code[offset] & 255;
            
            length = this.executeInstruction(offset);
            
            if(isBranch(opcode)) {
                this.mergeInto(this.targetBlock(offset));
                
            } else if(opcode == 170) {
                // Switch operands begin at the next multiple of 4, and 3 & ~offset is the padding:
                // at offset 5, ~5 & 3 is 2, so table is 8. The default offset comes first, then
                // low and high; with low 3 and high 5, count is 3 jump offsets starting at table +
                // 12.
                int table = offset + 1 + (3 & ~offset);
                this.mergeInto(this.blockAt(offset + this.readOperand(table, 4)));
                
                int low = this.readOperand(table + 4, 4);
                int count = this.readOperand(table + 8, 4) - low + 1;
                int jumps = table + 12;
                
                for(int i = 0; i < count; ++i) {
                    this.mergeInto(this.blockAt(offset + this.readOperand(jumps + 4 * i, 4)));
                }
            } else if(opcode == 171) {
                // lookupswitch: default, then the pair count and a key and jump offset per pair.
                int table = offset + 1 + (3 & ~offset);
                this.mergeInto(this.blockAt(offset + this.readOperand(table, 4)));

                int count = this.readOperand(table + 4, 4);
                for(int i = 0; i < count; ++i) {
                    // The first pair's key sits at table + 8, so its jump offset is at table + 12,
                    // and each later pair is 8 bytes further on.
                    this.mergeInto(this.blockAt(offset + this.readOperand(table + 12 + 8 * i, 4)));
                }
            }
            
            // Each instruction inside a protected half-open range [start, end) also flows to that
            // range's handler, which receives the current locals and a stack holding only the
            // caught type; a catch type of 0 stands for any Throwable.
            for(int i = 0; i < this.method.exceptionCount; ++i) {
                
                ExceptionEntry entry = this.method.exceptionTable[i];
                
                short start = (short)this.method.offsetOf(entry.startPc);
                short end = (short)this.method.offsetOf(entry.endPc);
                
                if(offset >= start && offset < end) {
                    Frame handler = this.blockAt((short)this.method.offsetOf(entry.handlerPc));
                    int caught;
                    if(entry.catchType == 0) {
                        caught = TypeUtil.typeOfIndex(this.method.types.classIndex("java/lang/Throwable"));
                    } else {
                        caught = TypeUtil.typeOfIndex(entry.catchType);
                    }

                    if(handler.merge(this.locals, this.localCount, new int[]{caught}, 1, this.method.types)) {
                        this.enqueue(handler);
                    }
                }
            }
        }

        int next;
        // opcode still holds the block's last instruction; if that can continue and a next block
        // exists, the state flows into it. If no instruction ran, opcode stays 0 and the block
        // falls through.
        if(!endsBlock(opcode) && (next = block.index + 1) < this.blocks.length) {
            this.mergeInto(this.blocks[next]);
        }

    }

    /**
     * Merges the working state into target and schedules target only when merge reports a change.
     */
    private void mergeInto(Frame target) {
        if(target.merge(this.locals, this.localCount, this.stack, this.stackSize, this.method.types)) {
            this.enqueue(target);
        }

    }

    /**
     * Adds frame at most once while it waits, and marks it reached, which computeFrames later uses
     * to find blocks never visited. The array doubles when full, for example from 1 to 2 to 4
     * slots.
     */
    private void enqueue(Frame frame) {
        if(!frame.queued) {
            frame.queued = true;
            frame.reached = true;
            if(this.pendingCount == this.pending.length) {
                Frame[] grown = new Frame[this.pendingCount << 1];
                System.arraycopy(this.pending, 0, grown, 0, this.pendingCount);
                this.pending = grown;
            }

            this.pending[this.pendingCount++] = frame;
        }

    }

    /**
     * Applies one instruction's effect to the working locals and stack and returns its length in
     * bytes. The constants and loads below show the tags used: 1 int, 2 float, 3 double, 4 long, 5
     * null. Opcodes not listed throw IllegalArgumentException.
     */
    private int executeInstruction(int offset) {
        
        int instruction = this.method.code[offset] & 255;
        
        int instructionLength = 0;
        switch(instruction) {
        // nop, iinc, goto and goto_w change no types; the local that iinc adjusts keeps its type.
        case 0:
        case 132:
        case 167:
        case 200:
            break;
        case 1:
            this.pushStack(5);
            break;
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 16:
        case 17:
        case 21:
        case 26:
        case 27:
        case 28:
        case 29:
            this.pushStack(1);
            break;
        case 9:
        case 10:
        case 22:
        case 30:
        case 31:
        case 32:
        case 33:
            this.pushStack(4);
            break;
        case 11:
        case 12:
        case 13:
        case 23:
        case 34:
        case 35:
        case 36:
        case 37:
            this.pushStack(2);
            break;
        case 14:
        case 15:
        case 24:
        case 38:
        case 39:
        case 40:
        case 41:
            this.pushStack(3);
            break;
        case 18:
        case 19:
        case 20: {
            int constIndex;
            // ldc has a 1-byte constant-pool index, while ldc_w and ldc2_w have a 2-byte one.
            if(instruction == 18) {
                constIndex = this.readOperand(offset + 1, 1);
            } else {
                constIndex = this.readOperand(offset + 1, 2);
            }

            byte tag;
            // Constant-pool tags map to stack types: integer 3 to 1, float 4 to 2, long 5 to 4,
            // double 6 to 3, and string 8 to the String class type; any other constant kind
            // throws.
            switch(tag = this.method.types.tagAt(constIndex)) {
            case 3:
                this.pushStack(1);
                break;
            case 4:
                this.pushStack(2);
                break;
            case 5:
                this.pushStack(4);
                break;
            case 6:
                this.pushStack(3);
                break;
            case 8:
                this.pushStack(TypeUtil.classType("java/lang/String", this.method.types));
                break;
            default:
                throw new IllegalArgumentException("bad const type " + tag);
            }

            break;
        }
        case 25:
            // aload takes a 1-byte local index, or a 2-byte one after a wide prefix.
            this.pushLocal(this.readOperand(offset + 1, wideMode ? 2 : 1));
            break;
        case 42:
        case 43:
        case 44:
        case 45:
            this.pushLocal(instruction - 42);
            break;
        case 46:
        case 51:
        case 52:
        case 53:
        case 96:
        case 100:
        case 104:
        case 108:
        case 112:
        case 120:
        case 122:
        case 124:
        case 126:
        case 128:
        case 130:
        case 148:
        case 149:
        case 150:
        case 151:
        case 152:
            // Two-operand cases pop once here and fall through to the one-operand group, which
            // pops again and pushes the int result; iadd thus pops two entries and ineg one.
            this.popStack();
        case 116:
        case 136:
        case 139:
        case 142:
        case 145:
        case 146:
        case 147:
        case 190:
        case 193:
            this.popStack();
            this.pushStack(1);
            break;
        case 47:
        case 97:
        case 101:
        case 105:
        case 109:
        case 113:
        case 121:
        case 123:
        case 125:
        case 127:
        case 129:
        case 131:
            // Same fall-through pattern with a long (4) result: ladd pops two entries, lneg and
            // the conversions to long pop one.
            this.popStack();
        case 117:
        case 133:
        case 140:
        case 143:
            this.popStack();
            this.pushStack(4);
            break;
        case 48:
        case 98:
        case 102:
        case 106:
        case 110:
        case 114:
            this.popStack();
        case 118:
        case 134:
        case 137:
        case 144:
            this.popStack();
            this.pushStack(2);
            break;
        case 49:
        case 99:
        case 103:
        case 107:
        case 111:
        case 115:
            this.popStack();
        case 119:
        case 135:
        case 138:
        case 141:
            this.popStack();
            this.pushStack(3);
            break;
        case 50: {
            this.popStack();
            // aaload drops the index and uses the array reference's value above its tag as a
            // constant-pool index whose string must start with '['; the element type comes from
            // the rest of that descriptor.
            int arrayIndex = this.popStack() >>> 8;
            String arrayDescriptor;
            if((arrayDescriptor = (String)this.method.types.get(arrayIndex)).charAt(0) != '[') {
                throw new IllegalStateException("bad array type");
            }

            String elementDescriptor = Code.access$22300(arrayDescriptor.substring(1));
            this.pushStack(TypeUtil.typeOfIndex(this.method.types.classIndex(elementDescriptor)));
            break;
        }
        case 54:
            // Primitive stores pop the value and record a fixed type in the slot; a long or double
            // fills a single entry of locals here.
            this.popStoreLocal(this.readOperand(offset + 1, wideMode ? 2 : 1), 1);
            break;
        case 55:
            this.popStoreLocal(this.readOperand(offset + 1, wideMode ? 2 : 1), 4);
            break;
        case 56:
            this.popStoreLocal(this.readOperand(offset + 1, wideMode ? 2 : 1), 2);
            break;
        case 57:
            this.popStoreLocal(this.readOperand(offset + 1, wideMode ? 2 : 1), 3);
            break;
        case 58:
            // astore keeps the exact type popped, including an uninitialized one.
            this.storeLocal(this.readOperand(offset + 1, wideMode ? 2 : 1));
            break;
        case 59:
        case 60:
        case 61:
        case 62:
            this.popStoreLocal(instruction - 59, 1);
            break;
        case 63:
        case 64:
        case 65:
        case 66:
            this.popStoreLocal(instruction - 63, 4);
            break;
        case 67:
        case 68:
        case 69:
        case 70:
            this.popStoreLocal(instruction - 67, 2);
            break;
        case 71:
        case 72:
        case 73:
        case 74:
            this.popStoreLocal(instruction - 71, 3);
            break;
        case 75:
        case 76:
        case 77:
        case 78:
            this.storeLocal(instruction - 75);
            break;
        case 79:
        case 80:
        case 81:
        case 82:
        case 83:
        case 84:
        case 85:
        case 86:
            // Three nested fall-throughs: array stores pop three entries, if_icmp/if_acmp and
            // putfield pop two, and the single-operand ifs, pop, putstatic, the monitor
            // instructions, ifnull and ifnonnull pop one.
            this.popStack();
        case 159:
        case 160:
        case 161:
        case 162:
        case 163:
        case 164:
        case 165:
        case 166:
        case 181:
            this.popStack();
        case 87:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 179:
        case 194:
        case 195:
        case 198:
        case 199:
            this.popStack();
            break;
        case 88:
            // pop2 removes one long or double entry or two ordinary entries, as popLong decides.
            this.popLong();
            break;
        case 89: {
            int value = this.popStack();
            this.pushStack(value);
            this.pushStack(value);
            break;
        }
        case 90: {
            int first = this.popStack();
            // Example: stack [a, b] becomes [b, a, b].
            int second = this.popStack();
            this.pushStack(first);
            this.pushStack(second);
            this.pushStack(first);
            break;
        }
        case 91: {
            int value = this.popStack();
            // The _x2 and dup2 forms go through popLong and pushLong, so one long or double entry
            // and a pair of ordinary entries are moved the same way.
            long pair = this.popLong();
            this.pushStack(value);
            this.pushLong(pair);
            this.pushStack(value);
            break;
        }
        case 92: {
            long pair = this.popLong();
            this.pushLong(pair);
            this.pushLong(pair);
            break;
        }
        case 93: {
            long pair = this.popLong();
            int value = this.popStack();
            this.pushLong(pair);
            this.pushStack(value);
            this.pushLong(pair);
            break;
        }
        case 94: {
            long first = this.popLong();
            long second = this.popLong();
            this.pushLong(first);
            this.pushLong(second);
            this.pushLong(first);
            break;
        }
        case 95: {
            int first = this.popStack();
            int second = this.popStack();
            this.pushStack(first);
            this.pushStack(second);
            break;
        }
        case 170: {
            // opcode and padding, then default, low, high and one offset per case
            int table = offset + 1 + (3 & ~offset);
            int low = this.readOperand(table + 4, 4);
            // Example: offset 1, low 0, high 2 give table 4 and length 4 * 6 + 3 = 27: opcode, two
            // padding bytes, three 4-byte header words and three jump offsets.
            instructionLength = 4 * (this.readOperand(table + 8, 4) - low + 4) + table - offset;
            this.popStack();
            break;
        }
        case 171: {
            // opcode and padding, then default, the pair count and a key and offset per pair
            int table = offset + 1 + (3 & ~offset);
            // Example: at offset 4 with 2 pairs, table is 8 and the length is 8 * 3 + 4 = 28.
            instructionLength = 8 * (this.readOperand(table + 4, 4) + 1) + table - offset;
            this.popStack();
            break;
        }
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
        case 177:
            // Returns leave an empty stack, and endsBlock keeps them from flowing into the next
            // block.
            this.stackSize = 0;
            break;
        case 180:
            // getfield pops the object reference, then shares getstatic's push of the field's
            // type.
            this.popStack();
        case 178: {
            int fieldIndex = this.readOperand(offset + 1, 2);
            MemberRef field = (MemberRef)this.method.types.get(fieldIndex);
            this.pushStack(TypeUtil.descriptorType(Code.access$22300(field.descriptor), this.method.types));
            break;
        }
        case 182:
        case 183:
        case 184:
        case 185: {
            int methodIndex = this.readOperand(offset + 1, 2);
            MemberRef target;
            String descriptor = (target = (MemberRef)this.method.types.get(methodIndex)).descriptor;
            String name = target.name;
            // The upper 16 bits of Code.descriptorSizes give how many entries are popped for the
            // arguments.
            int argumentCount = Code.descriptorSizes(descriptor) >>> 16;
            for(int i = 0; i < argumentCount; ++i) {
                this.popStack();
            }

            int receiver;
            int receiverTag;
            // A receiver that is uninitialized (from new) or has tag 6 may only be the target of a
            // constructor call; every copy of it is then replaced by the class its new created, or
            // by this class for tag 6.
            if(instruction != 184 && ((receiverTag = (receiver = this.popStack()) & 255) == TypeUtil.uninitializedType(0) || receiverTag == 6)) {
                if(!"<init>".equals(name)) {
                    throw new IllegalStateException("bad instance");
                }

                // receiver >>> 8 is the offset stored by new at its own position; its 2-byte class
                // index operand follows the opcode, hence + 1.
                this.replaceUninitType(receiver, TypeUtil.typeOfIndex(receiverTag == 6 ? this.method.thisClass : this.readOperand((receiver >>> 8) + 1, 2)));
            }

            String returnType;
            // 41 is ')'; the text after it is the return descriptor, and a void return pushes
            // nothing.
            if(!(returnType = Code.access$22300(descriptor.substring(descriptor.indexOf(41) + 1))).equals("V")) {
                this.pushStack(TypeUtil.descriptorType(returnType, this.method.types));
            }
            break;
        }
        case 187:
            // The uninitialized type is keyed by this instruction's offset, so objects from
            // separate new instructions stay distinct until their constructor call.
            this.pushStack(TypeUtil.uninitializedType(offset));
            break;
        case 188: {
            this.popStack();
            char elementCode = Code.access$21800(this.method.code[offset + 1]);
            this.pushStack(TypeUtil.typeOfIndex(
                (short) this.method.types.classIndex("[" + elementCode)));
            break;
        }
        case 189: {
            int classIndex = this.readOperand(offset + 1, 2);
            String componentName = (String)this.method.types.get(classIndex);
            this.popStack();
            this.pushStack(TypeUtil.classType(componentName.charAt(0) == '[' ? "[" + componentName : "[L" + componentName + ';', this.method.types));
            break;
        }
        case 191: {
            // athrow leaves only the thrown value on the stack.
            int exception = this.popStack();
            this.stackSize = 0;
            this.pushStack(exception);
            break;
        }
        case 192:
            this.popStack();
            // checkcast replaces the top entry with the class named by its 2-byte operand.
            this.pushStack(TypeUtil.typeOfIndex(this.readOperand(offset + 1, 2)));
            break;
        case 196:
            wideMode = true;
            break;
        default:
            throw new IllegalArgumentException("bad opcode: " + instruction);
        }

        // Only the switches work out their own length; all others use the fixed size for the opcode
        // and wide state.
        if(instructionLength == 0) {
            instructionLength = Code.opcodeSize(instruction, wideMode);
        }

        // The wide prefix keeps wideMode set for the following instruction; any other instruction
        // clears it once its own operands have been read.
        if(wideMode && instruction != 196) {
            wideMode = false;
        }

        return instructionLength;
    }

    /**
     * aload may only load tags 5, 6, 7 or 8; an unset or out-of-range slot reads as 0 and throws.
     */
    private void pushLocal(int index) {
        
        int type = this.getLocal(index);
        int subtag;
        if((subtag = type & 255) != 7 && subtag != 6 && subtag != 8 && subtag != 5) {
            throw new IllegalStateException("bad local variable type: " + type + " at index: " + index);
        } else {
            this.pushStack(type);
        }
    }

    private void storeLocal(int index) {
        this.setLocal(index, this.popStack());
    }

    private void popStoreLocal(int index, int type) {
        this.popStack();
        this.setLocal(index, type);
    }

    /**
     * Only entries exactly equal to type change, so objects created by other new instructions keep
     * their uninitialized type.
     */
    private void replaceUninitType(int type, int replacement) {
        replaceInArray(type, replacement, this.locals, this.localCount);
        replaceInArray(type, replacement, this.stack, this.stackSize);
    }

    private static void replaceInArray(int tag, int classIndex, int[] array, int length) {
        
        for(int i = 0; i < length; ++i) {
            if(array[i] == tag) {
                array[i] = classIndex;
            }
        }
    }

    private int getLocal(int index) {
        if(index < this.localCount) {
            return this.locals[index];
        }
        return 0;
    }

    /**
     * Grows locals to index + 1 when needed, leaving the slots in between at 0. Example: with
     * localCount 2, setLocal(4, x) gives five slots with slots 2 and 3 at 0.
     */
    private void setLocal(int index, int value) {
        if(index >= this.localCount) {

            int[] localsArray = new int[index + 1];
            System.arraycopy(locals, 0, localsArray, 0, this.localCount);
            locals = localsArray;
            localCount = index + 1;
        }
        locals[index] = value;
    }

    /**
     * Doubles the array when full, to at least 4 slots.
     */
    private void pushStack(int type) {
        int i;
        if(stackSize == stack.length) {
            i = Math.max(stackSize << 1, 4);
            int[] newStack = new int[i];
            System.arraycopy(stack, 0, newStack, 0, stackSize);
            stack = newStack;
        }
        stack[stackSize++] = type;
    }

    /**
     * There is no bounds check: popping at depth 0 sets stackSize to -1 and throws
     * ArrayIndexOutOfBoundsException.
     */
    private int popStack() {
        return stack[--stackSize];
    }

    /**
     * Inverse of popLong: pushes the low half, then the high half only if it is nonzero; each half
     * is masked to 24 bits, a tag byte plus a 16-bit value.
     */
    private void pushLong(long type) {

        pushStack((int)(type & 16777215L));
        type >>>= 32;
        if(type != 0L) {
            pushStack((int)(type & 16777215L));
        }
    }

    /**
     * Returns one wide entry as it stands, or pops two ordinary entries and packs the top one into
     * the high 32 bits and the one below into the low bits, so pushLong restores them in the same
     * order.
     */
    private long popLong() {
        long type;
        if(TypeUtil.isWide((int)(type = (long)this.popStack()))) {
            return type;
        } else {
            type <<= 32;
            return type | (long)(this.popStack() & 16777215);
        }
    }

    /**
     * Emits one frame per block after the first, comparing each with the locals of the block
     * before; blocks[0] supplies the starting locals and gets no entry.
     */
    final void writeFrames() {
        int[] previousLocals = this.blocks[0].outputLocals();
        int previousOffset = -1;

        for(int i = 1; i < this.blocks.length; ++i) {
            Frame block;
            int[] blockLocals = (block = this.blocks[i]).outputLocals();
            int[] blockStack = block.stack();
            // The first delta is the offset itself and each later one subtracts one more. Example:
            // a previous frame at 10 and a block at 15 give 4, while a first frame at 15 gives 15.
            int offsetDelta = block.start - previousOffset - 1;
            if(blockStack.length == 0) {
                int common;
                if(previousLocals.length > blockLocals.length) {
                    common = blockLocals.length;
                } else {
                    common = previousLocals.length;
                }

                int difference = Math.abs(previousLocals.length - blockLocals.length);

                int same;
                // same counts the leading locals both frames share.
                for(same = 0; same < common && previousLocals[same] == blockLocals[same]; ++same) {
                    ;
                }

                // Identical locals and an empty stack: the delta goes into the tag when it is 0 to
                // 63, otherwise tag 251 (-5) is followed by a 2-byte delta.
                if(same == blockLocals.length && difference == 0) {
                    if(offsetDelta <= 63) {
                        this.encoded[this.encodedLength++] = (byte)offsetDelta;
                        
                    } else {
                        this.encoded[this.encodedLength++] = -5;
                        this.encodedLength = Code
							.writeShort(offsetDelta, this.encoded, this.encodedLength);
                    }
                } else if(same == blockLocals.length && difference <= 3) {
                    // The locals are the previous ones with 1 to 3 dropped from the end: tag 251 -
                    // difference, so 2 dropped gives 249, then the delta.
                    this.encoded[this.encodedLength++] = (byte)(251 - difference);
                    this.encodedLength = Code
						.writeShort(offsetDelta, this.encoded, this.encodedLength);
                } else if(same == previousLocals.length && difference <= 3) {
                    // The previous locals are a prefix with 1 to 3 added: tag 251 + difference and
                    // the delta, followed by only the added types.
                    int appendedStart = blockLocals.length - difference;
                    this.encoded[this.encodedLength++] = (byte)(difference + 251);
                    this.encodedLength = Code
						.writeShort(offsetDelta, this.encoded, this.encodedLength);
                    this.encodedLength = this.writeTypes(blockLocals, appendedStart);
                } else {
                    // A changed slot or more than 3 added or dropped locals needs a full frame.
                    this.writeFullFrame(blockLocals, blockStack, offsetDelta);
                }
            } else if(blockStack.length == 1) {
                // One stack entry with unchanged locals: tag 64 + delta, or 247 (-9) with a 2-byte
                // delta, then the stack type.
                if(Arrays.equals(previousLocals, blockLocals)) {
                    if(offsetDelta <= 63) {
                        this.encoded[this.encodedLength++] = (byte)
							(offsetDelta + 64);
                    } else {
                        this.encoded[this.encodedLength++] = -9;
                        this.encodedLength = Code.writeShort(offsetDelta, 
							this.encoded, this.encodedLength);
                    }

                    this.writeType(blockStack[0]);
                } else {
                    this.writeFullFrame(blockLocals, blockStack, offsetDelta);
                }
            } else {
                this.writeFullFrame(blockLocals, blockStack, offsetDelta);
            }

            previousLocals = blockLocals;
            previousOffset = block.start;
        }

    }

    /**
     * Tag 255 (-1), the delta, the local count and types, then the stack count and types.
     */
    private void writeFullFrame(int[] frameLocals, int[] frameStack, int offsetDelta) {
        this.encoded[this.encodedLength++] = -1;
        this.encodedLength = Code.writeShort(offsetDelta, this.encoded, this.encodedLength);
        this.encodedLength = Code.writeShort(frameLocals.length, this.encoded, this.encodedLength);
        this.encodedLength = this.writeTypes(frameLocals, 0);
        this.encodedLength = Code.writeShort(frameStack.length, this.encoded, this.encodedLength);
        this.encodedLength = this.writeTypes(frameStack, 0);
    }

    /**
     * Starts at offset so an append frame writes only the locals the previous frame lacks.
     */
    private int writeTypes(int[] types, int offset) {
        for(int i = offset; i < types.length; ++i) {
            this.encodedLength = this.writeType(types[i]);
        }

        return this.encodedLength;
    }

    /**
     * Tags 7 and 8 are followed by the 2-byte value stored above the tag; all other tags are one
     * byte.
     */
    private int writeType(int type) {
        int tag;
        this.encoded[this.encodedLength++] = (byte)(tag = type & 255);
        if(tag == 7 || tag == 8) {
            this.encodedLength = Code.writeShort(type >>> 8, this.encoded, this.encodedLength);
        }

        return this.encodedLength;
    }
}
