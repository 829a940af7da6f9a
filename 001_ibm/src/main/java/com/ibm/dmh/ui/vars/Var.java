/*
 * Resolves one variable type from its comma-split arguments and optional runtime arguments.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.WsaaException;

import java.util.Map;

public interface Var {
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException;
}
