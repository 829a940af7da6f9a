// Stands in for com.ibm.toad.analyses.usedvalues.utils.InstructionFilter of the class-file
// analysis library (no registry serves it): chooses the instructions that become use points.
package com.ibm.toad.analyses.usedvalues.utils;

import com.ibm.toad.cfparse.MethodInfo;

public interface InstructionFilter {

    boolean isRegistered(CodePoint cp);

    void setMethod(MethodInfo method);
}
