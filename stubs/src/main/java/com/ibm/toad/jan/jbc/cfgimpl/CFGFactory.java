// Stands in for com.ibm.toad.jan.jbc.cfgimpl.CFGFactory of the class-file analysis library (no
// registry serves it).
package com.ibm.toad.jan.jbc.cfgimpl;

import com.ibm.toad.jan.jbc.CFG;
import com.ibm.toad.jan.jbc.JBCVisitor;
import com.ibm.toad.jan.jbc.MethodFlow;

public class CFGFactory {

    /** The control-flow graph of the method, with or without exception edges. */
    public static CFG makeNewGraph(JBCVisitor.Iterator it, boolean withExceptionEdges) {
        return new CFG(new MethodFlow(it.method), withExceptionEdges);
    }
}
