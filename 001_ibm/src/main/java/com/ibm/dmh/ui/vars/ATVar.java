/*
 * Resolves $AT{type,attribute[,default]} variables to metadata of an asset type: its id, name,
 * label, main table, name column, id columns or list view URL. An unknown asset type or attribute
 * yields the optional third argument, or a WsaaException when there is none.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.Map;

public class ATVar implements Var {
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        AssetType assetType = AssetType.lookup(args[0], null);
        // A type name and an attribute are both required; args[2], when present, is the fallback
        // value used below.
        if (args.length < 2) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$AT"));
        }
        if (assetType == null) {
            if (args.length > 2) {
                return args[2];
            }
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$AT"));
        }
        
        String attrName = args[1];
        if (attrName.equals("Id")) {
            return assetType.id.toString();
        }
        if (attrName.equals("Name")) {
            return assetType.name;
        }
        if (attrName.equals("Label")) {
            return assetType.label;
        }
        if (attrName.equals("MainTable")) {
            return assetType.mainTable;
        }
        if (attrName.equals("NameCol")) {
            return assetType.nameColumn;
        }
        if (attrName.equals("IdCol")) {
            // Every id column joined by commas, so columns ID1 and ID2 give ID1,ID2.
            return StringUtils.join(assetType.idColumns, ",");
        }
        // "idCol1" to "idCol9" map to idColumns[0] to idColumns[8]; for example, "idCol2" gives
        // idColumns[1]. A digit out of range, or a column that does not exist, falls through to
        // the default.
        if (attrName.startsWith("idCol") && attrName.length() > 5) {
            char colNum = attrName.charAt(5);
            if (colNum >= '1' && colNum <= '9') {
                int i = colNum - '1';
                if (assetType.idColumns.length > i) {
                    return assetType.idColumns[i];
                }
            }
        }
        else if (attrName.equals("ListViewUrl")) {
            // Built from the Urls.DistServlet config value, giving
            // <servlet>?SQL=ListView&Name=<type name>.
            return ConfigMgr.get("Urls.DistServlet") + "?SQL=ListView&Name=" + assetType.name;
        }
        
        if (args.length > 2) {
            return args[2];
        }
        throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$AT"));
    }
}
