// Stands in for com.ibm.toad.jan.lib.rgutils.RGUtils of the class-file analysis library (no
// registry serves it).
package com.ibm.toad.jan.lib.rgutils;

import com.ibm.toad.jan.coreapi.RG;
import java.util.HashMap;

public class RGUtils {

    /** Maps each class name to the list of nodes that reference it; unreferenced names are absent. */
    public static HashMap<String, RGNodeList> calcReverseRefs(RG rg) {
        HashMap<String, RGNodeList> refs = new HashMap<String, RGNodeList>();
        for (RG.Node n : rg.getNodes()) {
            for (RG.Node t : n.refs) {
                refs.computeIfAbsent(t.getName(), k -> new RGNodeList()).add(n);
            }
        }
        return refs;
    }

    public static RG.NodeEnumeration makeEnumeration(RGNodeList l) {
        return new RG.NodeEnumeration(l == null ? new RGNodeList().iterator() : l.iterator());
    }
}
