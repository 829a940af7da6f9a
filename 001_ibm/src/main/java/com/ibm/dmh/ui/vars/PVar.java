/*
 * Resolves $P{column[,default]} against the current DataSet row; when runtimeArgs holds FieldNum,
 * a multi-value column yields the entry at that index.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.wsaa.util.StringUtils;

import java.util.List;
import java.util.Map;

public class PVar implements Var {
    private DataSet dset;
    
    public PVar(DataSet dset) {
        this.dset = dset;
    }
    
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        try {
            if ( runtimeArgs != null && runtimeArgs.containsKey("FieldNum") ) {
                int fieldNum = ((Integer)runtimeArgs.get("FieldNum")).intValue();
                Object value = dset.getObject(args[0]);
                // In field mode a null column gives the text null, and a one-entry list gives that
                // entry whatever the index; a wrong type or index ends in the catch.
                if (value == null) {
                    return "null";
                }
                if ( value instanceof String ) {
                    return (String)value;
                }
                List list = (List)value;
                int listSize = list.size();
                if (listSize == 0) {
                    return "";
                }
                else if (listSize == 1) {
                    return (String)list.get(0);
                }
                return (String)list.get(fieldNum);
            }
            String s = dset.getString(args[0]);
            // Outside field mode, args[1] replaces a null string.
            return (s == null && args.length > 1) ? args[1] : s;
        }
        catch (Exception e) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$P"), e);
        }
    }
}
