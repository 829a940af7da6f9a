/*
 * Resolves $MB{expr} by evaluating args[0] as a boolean expression, returning "true" or "false";
 * any failure becomes a WsaaException naming $MB.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ExpressionSolver;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

public class MBVar implements Var {
    
    public static MBVar singleton = new MBVar();
    
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        try {
            // VarResolver splits arguments on commas, so only the text before the first comma is
            // evaluated.
            return ExpressionSolver.solveBoolean(args[0]) ? "true" : "false";
        }
        catch (Exception e) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$MB"), e);
        }
    }
}
