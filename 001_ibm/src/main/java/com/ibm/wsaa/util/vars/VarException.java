/*
 * Reports a reference that could not be resolved, rebuilding its text as ${args} or ${name{args}}
 * ahead of the message.
 */
package com.ibm.wsaa.util.vars;

import com.ibm.wsaa.util.StringUtils;

/**
 * A variable reference that cannot be resolved.
 */
public class VarException extends Exception {

    public VarException(String varName, String[] args, String message) {
        super((varName.length() == 0 ? "${" + StringUtils.join(args, ",") + "}"
            : "${" + varName + "{" + StringUtils.join(args, ",") + "}}") + ": " + message);
    }
}
