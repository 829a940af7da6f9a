// Stands in for com.ibm.toad.jan.construction.JANConfiguration of the class-file analysis library
// (no registry serves it): the settings of a whole-program run. The configuration names the
// hierarchy and call-graph constructions by the names of the constants below.
package com.ibm.toad.jan.construction;

public class JANConfiguration {

    /** Hierarchy of the analyzed classes with their supertypes from the class path and the JDK. */
    public static final int HG_CLASS_PATH = 0;
    /** Call graph by class hierarchy analysis: a virtual call reaches every analyzed override. */
    public static final int CG_CHA = 0;

    public int hgConstruction = HG_CLASS_PATH;
    public int cgConstruction = CG_CHA;
    /** The hierarchy is always built; kept for the configuration. */
    public boolean eagerEHG;
    /** No call graph is built. */
    public boolean noCG;
    /** Classes loaded by name are never resolved; kept for the configuration. */
    public boolean noDynLoadResolution;
}
