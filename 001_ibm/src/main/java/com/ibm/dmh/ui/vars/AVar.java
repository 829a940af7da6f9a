/*
 * Resolves $A{type,id,attribute[,default]} variables for one asset: asset type metadata, parts of
 * its id, a detail view URL, or a property value fetched by a query. Anything that cannot be
 * resolved returns the optional fourth argument, or raises a WsaaException when it is missing.
 */
package com.ibm.dmh.ui.vars;

import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.ui.DataSet;
import com.ibm.dmh.ui.Prop;
import com.ibm.dmh.ui.QueryService;
import com.ibm.dmh.ui.SqlQueryInfo;
import com.ibm.dmh.ui.SqlQueryInfoList;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.Iterator;
import java.util.Map;

public class AVar implements Var {
    public String resolve(String[] args, Map runtimeArgs) throws WsaaException {
        
        if (args.length < 3) {
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$A"));
        }
        AssetType assetType = AssetType.lookup(args[0], null);
        // Rewrites args[1] in the caller's array, so the id 'K1_K2' is split like 'K1.K2' and the
        // URL and query below also see the dotted form.
        if (args[1].indexOf('_') != -1) {
            args[1] = StringUtils.replace(args[1], '_', '.', true, true);
        }
        String[] id = StringUtils.splitQuoted(args[1], '.', false, true);
        String attrName = args[2];
        
        if (assetType == null) {
            if (args.length > 3) {
                return args[3];
            }
            throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$A"));
        }
        if ( attrName.equals("AssetType") ) {
            return assetType.name;
        }
        
        if ( attrName.equals("AssetTypeLabel") ) {
            return assetType.label;
        }
        
        if ( attrName.equals("AssetTypeId") ) {
            return "" + assetType.id;
        }
        
        // Id1 is returned whenever asked for; Id2 to Id4 fall through to the default when the id
        // has fewer parts.
        if ( attrName.equals("Id1") ) {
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
        
        if (attrName.equals("DetailViewUrl")) {
            return ConfigMgr.get("Urls.DistServlet") + "?SQL=DetailView&Name=" + assetType.name + "&Id=" + StringUtils.toValidHref(args[1]);
        }
        
        // Only attributes that are Props of this asset type are queried, asking for one property
        // of one asset.
        if ( Prop.lookup(assetType.name, attrName, null) != null ) {
            DataSet dset = QueryService.doPropLookupQuery(assetType, new String[]{args[1]}, attrName, 1, 1);
            // Query errors are logged along with each failing SQL statement, but the data set is
            // still read afterwards, so any row it holds is used.
            if ( dset.errorsOccurred() ) {
                Logger logger = LoggerMgr.getMainLogger();
                logger.logErr(1, "The following exceptions occurred attempting to retrieve property ["+attrName+"] for asset ["+assetType.name+", "+args[1]+"]: ");
                SqlQueryInfoList queryInfoList = dset.getSqlQueryInfoList();
                for (Iterator iterator = queryInfoList.list.iterator(); iterator.hasNext();) {
                    SqlQueryInfo queryInfo = (SqlQueryInfo) iterator.next();
                    if (queryInfo.exception != null) {
                        logger.logErr(1, "Exception message:  ["+queryInfo.exception.getMessage()+"]");
                        logger.logErr(1, "Offending SQL:  ["+queryInfo.queryString+"]");
                    }
                }
            }
            // With no row, control falls through to the default value or the exception.
            if ( dset.next() ) {
                return dset.getDisplayString(attrName);
            }
        }
        
        if (args.length > 3) {
            return args[3];
        }
        throw new WsaaException(MsgMgr.dmh5337e(StringUtils.join(args,","), "$A"));
    }
}
