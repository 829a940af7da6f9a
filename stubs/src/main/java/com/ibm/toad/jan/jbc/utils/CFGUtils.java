// Stands in for com.ibm.toad.jan.jbc.utils.CFGUtils of the class-file analysis library (no
// registry serves it).
package com.ibm.toad.jan.jbc.utils;

import com.ibm.toad.jan.jbc.CFG;

public class CFGUtils {

    /** The successors of a block along normal and exception edges. */
    public static CFG.Blocks getAllSucc(CFG.BasicBlock b) {
        return new CFG.Blocks(b.succ.iterator());
    }
}
