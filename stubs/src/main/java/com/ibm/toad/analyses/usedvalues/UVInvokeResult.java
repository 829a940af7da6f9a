// Stands in for com.ibm.toad.analyses.usedvalues.UVInvokeResult of the class-file analysis
// library (no registry serves it): the result of a call, with the id (MID) of the called method.
package com.ibm.toad.analyses.usedvalues;

public class UVInvokeResult extends UVCreated {

    private final String mid;

    UVInvokeResult(int sourceOffset, String mid) {
        super(Category.INVOKE_RESULT, sourceOffset);
        this.mid = mid;
    }

    public String getInvokedMethodId() { return mid; }
}
