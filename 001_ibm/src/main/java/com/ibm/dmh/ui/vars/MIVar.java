/*
 * Resolves $MI{expr} by evaluating args[0] as arithmetic and returning the result as text; any
 * failure becomes a WsaaException naming $MI.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ExpressionSolver;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

public class MIVar implements Var {
    
    public static MIVar singleton = new MIVar();
    
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        try {
            return "" + ExpressionSolver.solveMath(args[0]);
        }
        catch (Exception e) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$MI"), e);
        }
    }
}
