// Stands in for com.ibm.toad.jan.lib.cgutils.CGNodeList of the class-file analysis library (no
// registry serves it): a list of call-graph nodes.
package com.ibm.toad.jan.lib.cgutils;

import com.ibm.toad.jan.coreapi.CG;
import java.util.ArrayList;

public class CGNodeList extends ArrayList<CG.Node> {
}
