/*
 * Resolves $S{attribute} against a scope string fixed at construction: either a type name alone,
 * or a type name, a comma and a dotted or underscored id. Only AssetType, AssetTypeId and Id1 to
 * Id4 are answered; anything else, or an Id part that is missing, raises a WsaaException.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

public class SVar implements Var {
    
    private AssetType at;
    private String[] id;
    
    /**
     * With scope 'T,K1_K2' the type is T and the id parts are K1 and K2; with 'T' alone the id
     * list is empty, so every Id attribute fails.
     */
    public SVar(String scope) {
        int i = scope.indexOf(',');
        if (i != -1) {
            at = AssetType.lookup(scope.substring(0,i), null);
            String ids = scope.substring(i+1);
            if (ids.indexOf('_') != -1) {
                ids = StringUtils.replace(ids, '_', '.', true, true);
            }
            id = StringUtils.splitQuoted(ids, '.', false, true);
            for (int j = 0; j < id.length; j++) {
                // Timestamps: replace the space and the time colons with '-' and '.'
                if ( id[j].matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}.\\d{6}") ) {
                    char[] chars = id[j].toCharArray();
                    chars[10] = '-';
                    chars[13] = '.';
                    chars[16] = '.';
                    id[j] = new String(chars);
                }
            }
        }
        else {
            at = AssetType.lookup(scope, null);
            id = new String[0];
        }
    }
    
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        String attrName = args[0];
        try {
            if ( attrName.equals("AssetType") && at != null ) {
                return at.name;
            }
            if ( attrName.equals("AssetTypeId") && at != null ) {
                return "" + at.id;
            }
            if ( attrName.equals("Id1") && id.length >= 1 ) {
                return id[0];
            }
            if ( attrName.equals("Id2") && id.length >= 2 ) {
                return id[1];
            }
            if ( attrName.equals("Id3") && id.length >= 3 ) {
                return id[2];
            }
            if ( attrName.equals("Id4") && id.length >= 4 ) {
                return id[3];
            }
            // Thrown inside the try, so it is printed to System.err and wrapped once more by the
            // catch.
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$S"));
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$S"), e);
        }
    }
}
