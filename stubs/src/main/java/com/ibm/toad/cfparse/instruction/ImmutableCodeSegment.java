// Stands in for com.ibm.toad.cfparse.instruction.ImmutableCodeSegment of the class-file analysis
// library (no registry serves it): the instructions of a method's bytecode and their offsets
// (a wide instruction counts as one, with its prefix).
package com.ibm.toad.cfparse.instruction;

import com.ibm.toad.cfparse.utils.ByteArray;
import java.util.Arrays;

public class ImmutableCodeSegment {

    private final int[] offsets;
    private final int count;

    public ImmutableCodeSegment(byte[] code) {
        int[] offs = new int[code.length];
        int n = 0;
        for (int off = 0; off < code.length; off += length(code, off)) {
            offs[n++] = off;
        }
        offsets = Arrays.copyOf(offs, n);
        count = n;
    }

    public int getNumInstructions() { return count; }
    public int getOffset(int i) { return offsets[i]; }

    private static int length(byte[] code, int off) {
        int op = code[off] & 0xFF;
        if (op == 0xAA || op == 0xAB) { // tableswitch, lookupswitch: padded to 4 bytes
            int p = (off + 4) & ~3;
            if (op == 0xAA) {
                return p + 12 + 4 * (ByteArray.getIntAtOffset(code, p + 8) - ByteArray.getIntAtOffset(code, p + 4) + 1) - off;
            }
            return p + 8 + 8 * ByteArray.getIntAtOffset(code, p + 4) - off;
        }
        if (op == 0xC4) { // wide
            return (code[off + 1] & 0xFF) == 0x84 ? 6 : 4;
        }
        if (op == 0x10 || op == 0x12 || (op >= 0x15 && op <= 0x19) || (op >= 0x36 && op <= 0x3A)
            || op == 0xA9 || op == 0xBC) {
            return 2;
        }
        if (op == 0x11 || op == 0x13 || op == 0x14 || op == 0x84 || (op >= 0x99 && op <= 0xA8)
            || (op >= 0xB2 && op <= 0xB8) || op == 0xBB || op == 0xBD || op == 0xC0 || op == 0xC1
            || op == 0xC6 || op == 0xC7) {
            return 3;
        }
        if (op == 0xC5) {
            return 4;
        }
        if (op == 0xB9 || op == 0xBA || op == 0xC8 || op == 0xC9) {
            return 5;
        }
        return 1;
    }
}
