// Stands in for com.ibm.toad.jan.lib.rgutils.RGNodeList of the class-file analysis library (no
// registry serves it): a list of reference-graph nodes.
package com.ibm.toad.jan.lib.rgutils;

import com.ibm.toad.jan.coreapi.RG;
import java.util.ArrayList;

public class RGNodeList extends ArrayList<RG.Node> {
}
