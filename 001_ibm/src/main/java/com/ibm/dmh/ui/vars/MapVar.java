/*
 * Resolves a key against the map given at construction, with args[1] as default; VarResolver uses
 * it for system properties and configuration values.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

public class MapVar implements Var {
    
    private Map map;
    
    public MapVar(Map map) {
        this.map = map;
    }
    
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        try {
            Object val = map.get(args[0]);
            if (val == null) {
                // A missing key without default raises dmh5453e, which the catch below wraps again
                // as a $Map error.
                if (args.length < 2) {
                    throw new WsaaException(MsgMgr.dmh5453e(args[0]));
                }
                val = args[1];
            }
            return val.toString();
        }
        catch (Exception e) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$Map"), e);
        }
    }
}
