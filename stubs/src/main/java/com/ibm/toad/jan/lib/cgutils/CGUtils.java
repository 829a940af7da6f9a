// Stands in for com.ibm.toad.jan.lib.cgutils.CGUtils of the class-file analysis library (no
// registry serves it).
package com.ibm.toad.jan.lib.cgutils;

import com.ibm.toad.jan.coreapi.CG;
import java.util.HashMap;

public class CGUtils {

    /** Maps each node id to the list of nodes with an edge to it; ids nobody calls are absent. */
    public static HashMap<String, CGNodeList> calcCallers(CG cg) {
        HashMap<String, CGNodeList> callers = new HashMap<String, CGNodeList>();
        for (CG.Node n : cg.getNodes()) {
            for (CG.Node t : n.edges) {
                callers.computeIfAbsent(t.getID(), k -> new CGNodeList()).add(n);
            }
        }
        return callers;
    }

    public static CG.Nodes makeNodesEnumeration(CGNodeList l) {
        return new CG.Nodes(l == null ? new CGNodeList().iterator() : l.iterator());
    }
}
