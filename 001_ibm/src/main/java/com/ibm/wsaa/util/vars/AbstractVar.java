package com.ibm.wsaa.util.vars;

/**
 * A kind of variable that a VarResolver resolves: ${varName{arg,...}}, or ${arg,...} for the
 * variable added under the name "".
 */
public abstract class AbstractVar {

    /**
     * The value of the reference; misses are reported to vt (never null when called by
     * VarResolver).
     */
    public abstract String resolve(String varName, String[] args, VarTracker vt) throws VarException;
}
