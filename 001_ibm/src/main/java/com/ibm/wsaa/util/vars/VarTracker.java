package com.ibm.wsaa.util.vars;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the variables that could not be found while resolving.
 */
public class VarTracker {

    private final boolean failIfNotFound;
    private final boolean warnIfNotFound;
    final List warnings = new ArrayList();

    /**
     * failIfNotFound: a variable not found is a VarException even when a default is given;
     * warnIfNotFound: a variable not found is recorded as a warning.
     */
    public VarTracker(boolean failIfNotFound, boolean warnIfNotFound) {
        this.failIfNotFound = failIfNotFound;
        this.warnIfNotFound = warnIfNotFound;
    }

    public void notifyVarNotFound(String name) throws VarException {
        if (warnIfNotFound) warnings.add("Variable [" + name + "] not found.");
        if (failIfNotFound) throw new VarException(name, new String[0], "Variable not found.");
    }
}
