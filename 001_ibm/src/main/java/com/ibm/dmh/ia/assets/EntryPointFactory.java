/*
 * Builds impact assets for entry points by querying the model tables directly.
 * getAllAssetsMatching joins entry point, symbol, compile unit, member, library and site rows
 * filtered on the entry point symbol. It keys each EntryPointDO by compile unit id and sequence,
 * and gives each resulting EntryPointIA a readable unique name. howManyAssetsMatch counts with the
 * same symbol filter. Every asset is created as an EntryPointIA.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.dataobj.zos.EntryPointDO;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.model.DmhResultSet;

import java.util.ArrayList;
import java.util.Collection;

/**
* 
* EntryPointFactory.java:  AssetFactory for entry point assets 
* 						
*/
public class EntryPointFactory extends ZosImpactAssetFactory
{

    static final String copyright = "Licensed Material - Property of Example Vendor\n"
                                  + "5655-D92\n"
                                  + "(C) Copyright Example Vendor 2004\n"
                                  + "The source code for this program is not published or otherwise\n"
                                  + "divested of its trade secrets, irrespective of what has been\n"
                                  + "deposited with the U.S. Copyright Office.";

    /**
     * Creates all ImpactAssets which match a string filter, using an Impact project.
     * 
     * @param filter
     * @param project
     * @throws DataObjectException
     */
    public ImpactAsset[] getAllAssetsMatching(String filter, ImpactProject project) 
        throws ImpactAnalysisException, DataObjectException 
    {
       
        // The column aliases chosen here are the names the row loop reads back.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT s.name as s_name");
        sql.append(", s.site_id as site_id");
        sql.append(", c.comp_unit_name as cu_name");
        sql.append(", es.ep_symbol as ep_name");
        sql.append(", ep.comp_unit_id as cu_id");
        sql.append(", sequence as seq");
        sql.append(", m.member_name as m_name");
        sql.append(", l.library_name as l_name");
        sql.append(" FROM $(SCHEMA).dmh_site s");
        sql.append(", $(SCHEMA).dmh_library l");
        sql.append(", $(SCHEMA).dmh_member m");
        sql.append(", $(SCHEMA).dmh_compile_unit c");
        sql.append(", $(SCHEMA).dmh_entry_point ep");
        sql.append(", $(SCHEMA).dmh_ep_symbol es");

        // The constant condition lets the generated filter clause begin with AND whether or not it
        // adds any terms.
        sql.append(" WHERE 1=1");
        sql.append(DmhModel.createWhereClause(filter, "AND", "es.ep_symbol", true));
        sql.append("  AND ep.ep_symbol_id = es.ep_symbol_id");
        sql.append("  AND ep.comp_unit_id = c.comp_unit_id");
        sql.append("  AND ep.member_id = m.member_id");
        sql.append("  AND m.library_id = l.library_id");
        sql.append("  AND l.site_id = s.site_id");
        // Rows are sorted by site name, site id and compile unit name, the first three selected
        // columns.
        sql.append(" ORDER by 1, 2, 3");
        
        // No bind parameters are used; the filter reaches the query only through the text built by
        // createWhereClause.
        Object[] parms = {};
        
        DmhResultSet rs = DmhDatabase.executeReusableQuery(sql.toString(), parms);
        // Trimming applies to the string values that make up the unique name.
        rs.setAutoTrim(true);
        Collection assets = new ArrayList();
        ImpactAsset asset;
        try
        {
        while (rs.next())
        {
            int id1 = rs.getInt("cu_id");
            int id2 = rs.getInt("seq");
            // An entry point is identified by its compile unit id plus its sequence within that
            // unit.
            DataObjectKey key = new DataObjectKeyImpl(id1, id2);
            asset = getImpactAsset(key, project);
            assets.add(asset);
            // getImpactAsset in this class always returns an EntryPointIA, so this check only
            // matters if a subclass overrides it.
            if (asset instanceof EntryPointIA)
            {
                EntryPointIA seed = (EntryPointIA)asset;
                String uName = "";
                String cuName = rs.getString("cu_name");
                String epName = rs.getString("ep_name");
                String libName = rs.getString("l_name");
                String memberName = rs.getString("m_name");
                String siteName = rs.getString("s_name");
                String siteId = rs.getString("site_id");
                // Example: symbol "EP1" in unit "CU" with sequence 2, library "LIB", member "MEM",
                // site "S" with id "7" gives "EP1:CU(2) in LIB(MEM) S(7)" followed by the asset's
                // key string.
                uName = epName + ":" + cuName + "(" + id2 + ") in " + libName + "(" + memberName 
                    + ") " + siteName + "(" + siteId + ")" + seed.getKey().toString();
                seed.setUniqueName(uName);
            }
        }
        }
        finally
        {
            // Closed in finally so the result set is released even when building an asset throws.
            rs.close();
        }

        return (ImpactAsset[]) assets.toArray(new ImpactAsset[] {});
        
    }

    /**
     * Returns an EntryPointDO using the specified key
     * 
     * @param key EntryPointKey.
     */
    
    public AssetDataObject getDataObject( DataObjectKey key) 
        throws DataObjectException
    { 
        // A new EntryPointDO is made from the key on each call, with no database lookup here.
        return new EntryPointDO(key);
    }
    
    /**
     * Returns an ImpactAsset for an EntryPointDO.
     */
    public ImpactAsset getImpactAsset( DataObjectKey key, ImpactProject project) 
        throws ImpactAnalysisException, DataObjectException
    { 
        ImpactAsset asset = getImpactAsset(getDataObject(key), project);
        
        return asset;
    }

    public ImpactAsset getImpactAsset(AssetDataObject dataObject, ImpactProject project) 
        throws ImpactAnalysisException
    {
        // Every data object becomes an EntryPointIA, whatever type configuration the base factory
        // holds.
        return new EntryPointIA(dataObject, project);      
    }

    /**
     * Returns how many assets match this filter.
     * 
     * @param filter the filter String.
     * @throws ImpactAnalysisException
     */
    public int howManyAssetsMatch(String filter) throws ImpactAnalysisException
    {
        StringBuffer sql = new StringBuffer();
        
        // Counts only entry point rows joined to their symbol, filtered the same way as
        // getAllAssetsMatching but without its member, library and site joins.
        sql.append("SELECT count(*)");
        sql.append(" FROM $(SCHEMA).dmh_entry_point ep");
        sql.append(", $(SCHEMA).dmh_ep_symbol es");
        
        sql.append(" WHERE 1=1");
        sql.append(DmhModel.createWhereClause(filter, "AND", "es.ep_symbol", true));
        sql.append(" AND ep.ep_symbol_id = es.ep_symbol_id");
                
        Object[] parms = {};
        return DmhDatabase.executeReusableQueryForSingleInt(sql.toString(), parms);
    }


}
