package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

/**
 * Resolves $SU{uri}: the servlet URL of uri with the scope of the current request in it. The
 * resolver splits on commas, so the arguments are joined again first.
 */
public class SUVar implements Var {
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        return DmhRequest.currentRequest().getDmhUrlBean()
            .renderServletUrlWithScope(StringUtils.join(args, ","));
    }
}
