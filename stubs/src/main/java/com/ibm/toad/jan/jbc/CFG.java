// Stands in for com.ibm.toad.jan.jbc.CFG of the class-file analysis library (no registry serves
// it): the basic blocks of one method and their successors (normal and exception edges), built
// from the control flow ASM's Analyzer finds. Unreached code has no blocks; exception edges
// lead from a block to the handlers of its instructions.
package com.ibm.toad.jan.jbc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CFG {

    public static class BasicBlock {
        int from;
        int last;
        public final Set<BasicBlock> succ = new LinkedHashSet<BasicBlock>();

        /** Bytecode offset of the first instruction. */
        public int getFromPos() { return from; }
        /** Bytecode offset of the last instruction. */
        public int getLastPos() { return last; }
    }

    public static class Blocks implements Enumeration<Object> {
        private final Iterator<BasicBlock> it;

        public Blocks(Iterator<BasicBlock> it) { this.it = it; }
        public boolean hasMoreElements() { return it.hasNext(); }
        public Object nextElement() { return it.next(); }
        public BasicBlock nextBlock() { return it.next(); }
    }

    private final List<BasicBlock> blocks = new ArrayList<BasicBlock>();

    public CFG(MethodFlow f, boolean withExceptionEdges) {
        int n = f.offset.length;
        int[] preds = new int[n];
        boolean[] leader = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (f.isReached(i)) {
                for (int s : f.succ.get(i)) {
                    preds[f.real(s)]++;
                }
                for (int s : withExceptionEdges ? f.excSucc.get(i) : new ArrayList<Integer>()) {
                    leader[f.real(s)] = true;
                }
            }
        }
        BasicBlock[] blockOf = new BasicBlock[n];
        BasicBlock cur = null;
        int prev = -1;
        for (int i = 0; i < n; i++) {
            if (!f.isReached(i)) {
                continue;
            }
            boolean fallsIn = prev >= 0 && preds[i] == 1 && f.succ.get(prev).size() == 1
                && f.real(f.succ.get(prev).get(0)) == i;
            if (cur == null || leader[i] || !fallsIn) {
                cur = new BasicBlock();
                cur.from = f.offset[i];
                blocks.add(cur);
            }
            cur.last = f.offset[i];
            blockOf[i] = cur;
            prev = i;
        }
        for (int i = 0; i < n; i++) {
            BasicBlock b = blockOf[i];
            if (b == null) {
                continue;
            }
            for (int s : withExceptionEdges ? f.excSucc.get(i) : new ArrayList<Integer>()) {
                b.succ.add(blockOf[f.real(s)]);
            }
            if (f.offset[i] == b.last) {
                for (int s : f.succ.get(i)) {
                    b.succ.add(blockOf[f.real(s)]);
                }
            }
        }
    }

    public int numBasicBlocks() { return blocks.size(); }
    public BasicBlock getBasicBlock(int i) { return blocks.get(i); }
}
