/*
 * Resolves $UE{value} by URL-encoding args[0] as UTF-8, so 'a b&c' becomes 'a+b%26c'; a missing or
 * null argument is encoded as the text null.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.WsaaException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UEVar implements Var {
    
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        try {
            String val = (args.length == 0 || args[0] == null) ? "null" : args[0];
            return URLEncoder.encode(val, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            LoggerMgr.getMainLogger().logErr(1, e);
        }
        return "";
    }
}
