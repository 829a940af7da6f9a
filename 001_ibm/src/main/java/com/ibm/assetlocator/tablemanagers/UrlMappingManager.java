package com.ibm.assetlocator.tablemanagers;

import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelper;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.persistency.PersistencyHelperManager;
import com.ibm.assetlocator.pp.AssetID;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.db.DbAdmin;
import com.ibm.dmh.db.DbTable;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * This Manager manages the DMH_URLMAP table, which maps URLs to assets.
 * 
 */
public class UrlMappingManager {
	static private PersistencyHelper ph = null;

	/**
	 * Url is inside a War inside an Ear; the current context root is prepended to the path.
	 */
	public static final short CONTAINMENT_INSIDE_WAR_INSIDE_EAR = 1;
	/**
	 * Url is inside a War outside an Ear; the current context root is prepended to the path.
	 */
	public static final short CONTAINMENT_INSIDE_WAR_OUTSIDE_EAR = 2;
	/**
	 * Url is outside a War; the path is used as is.
	 */
	public static final short CONTAINMENT_OUTSIDE_WAR = 3;
	/** The separater between context roots */
	protected static final String CONTEXT_ROOT_SEPERATOR = "/";
	protected static final String CONTEXT_ROOT_PREFIX = "/";
	static private DbTable table;

	/**
	 * Initializes the persistency helper
	 * @return returns a persistency helper
	 * @throws PersistencyHelperException
	 */
	private static PersistencyHelper getPersistencyHelper()throws PersistencyHelperException {
		// Lazy and unsynchronized, but it is reached only from synchronized methods.
		if(ph==null) {
			ph = PersistencyHelperManager.getPersistencyHelper();
		}
		return ph;
	}
	
	/**
	 * Opens a dbTable under the current persistency helper
	 * @return returns the opened DbTable
	 * @throws PersistencyHelperException
	 * @throws ConfigException
	 */
	private static synchronized DbTable getTable() throws PersistencyHelperException, ConfigException {
		// Cached after the first successful lookup. While the table is missing, every call throws
		// ConfigException.
		if (table == null) {
			table = getPersistencyHelper().getTableByName("DMH_URLMAP");
			if (table == null)
				throw new ConfigException(MsgMgr.dmh6353e("DMH_URLMAP"));			
		}
		return table;
	}
	
	/**
	 * Called during table initialization 
	 */
	static synchronized void initialize() {
		// Only touches the schema name. A failure is logged and swallowed, so TablesInitializer
		// goes on to the next manager.
		try {
			DbAdmin.getSchemaName();
		} catch (Exception e) {
			String location = "UrlMappingManager.initialize()";
			String message = "Exception of type [" + e.getClass().getName() + "] occurred in [" + location + "].  Message=[" + e.getMessage() + "]";
			LoggerMgr.getMainLogger().logErr(1, message, e);
		}
	}

	/**
	 * Given an AssetID, Fetches the URL associated with said Asset ID
	 * @param assetId is the Asset ID of the asset we want to select
	 * @return returns the URL associated with said DB asset
	 */
	public static synchronized String getUrlForAsset(AssetID assetId) throws PersistencyHelperException, ConfigException{
		Map where = new HashMap();
		where.put("T_TABLE", new Short(assetId.table));
		where.put("T_INDEX", new Integer(assetId.index));
		String[] target = new String[]{"URL"};
		Object[] res = getPersistencyHelper().getTableValues(where,getTable(),target);
		// Returns the first matching URL, or null when the asset has no mapping.
		if (res != null)
			return (String)res[0];
		return null;
	}
   
	public static synchronized void addUrlMapping(UrlMapping urlMapping) throws ConfigException, PersistencyHelperException {
		Map insertValues = new HashMap();
		insertValues.put("URL_SPACE",new Short(urlMapping.getUrlSpace()));
		insertValues.put("T_TABLE",new Short(urlMapping.getAssetId().getTableID()));
		insertValues.put("T_INDEX",new Integer(urlMapping.getAssetId().getId()));
		// Stored trimmed because getIdForUrl trims before comparing.
		insertValues.put("URL",urlMapping.getUrl().trim());
		getPersistencyHelper().saveRecord(getTable(),insertValues,true);		
	}

	public static synchronized boolean getIdForUrl(short urlSpace, String url, AssetID assetId) throws PersistencyHelperException, ConfigException {
		url = url.trim();
		// The id is zeroed first, so it reads 0/0 whenever the method returns false.
		assetId.table = 0;
		assetId.index = 0;
		
		// If we have
		// ./ just remove it
		while (url.matches(".*/\\./.*")) {
			// Repeated because replaceAll does not revisit overlapping matches. For example,
			// "a/././b" becomes "a/./b" and then "a/b".
			url = url.replaceAll("/\\./", "/");
		}
		// Collapse "dir/../" segments
		while (url.matches(".*[/][^/]*[^\\.][/]\\.\\.[/].*")) {
			// "/app/x/../y" becomes "/app/y". A segment ending in a dot, including "..", is never
			// collapsed.
			url = url.replaceAll("([/]*)[^/]*[^\\.][/]\\.\\.[/]", "$1");
		}
		
		// A URL longer than the column cannot be stored, so it cannot match and no query is run.
		if (url.length() > getTable().getColumn("URL").getSize())
			return false;
		Map where = new HashMap();
		where.put("URL_SPACE", new Short(urlSpace));
		where.put("URL",url);
		String[] target = new String[]{"T_TABLE","T_INDEX"};
		Object[] res = getPersistencyHelper().getTableValues(where,getTable(),target);
		if (res != null) {
			// T_TABLE is read back as Integer and narrowed to short.
			assetId.table = ((Integer)res[0]).shortValue();
			assetId.index = ((Integer)res[1]);
			return true;
		}
		return false;	
	}

    public static class UrlMapping {
		private short urlSpace;
		private String Url;
		private AssetID assetId;
		public AssetID getAssetId() {
			return assetId;
		}
		public String getUrl() {
			return Url;
		}
		public short getUrlSpace() {
			return urlSpace;
		}
		public void setAssetId(AssetID assetId) {
			this.assetId = assetId;
		}
		public void setUrl(String url) {
			Url = url;
		}
		public void setUrlSpace(short urlSpace) {
			this.urlSpace = urlSpace;
		}
    };

	public static UrlMapping TranslateUrlMapping(short urlSpace, String path, AnalysisContext context, short containment, AssetID assetID)
		throws AssetLocatorException {
			UrlMapping urlMapping = new UrlMapping();
			urlMapping.setUrlSpace(urlSpace);			
		
			String contextRoot = (String)context.getContext("CURRENT_CONTEXT_ROOT");
			switch (containment){
				case CONTAINMENT_INSIDE_WAR_INSIDE_EAR:
					// A doubled slash at the join is collapsed, so "/shop" + "/" + "/cart.jsp"
					// gives "/shop/cart.jsp".
					urlMapping.setUrl((contextRoot + CONTEXT_ROOT_SEPERATOR.toString() + path).replaceAll("//","/"));
					break;
				case CONTAINMENT_INSIDE_WAR_OUTSIDE_EAR:
					urlMapping.setUrl((contextRoot + CONTEXT_ROOT_SEPERATOR.toString() + path).replaceAll("//","/"));														
					break;
				case CONTAINMENT_OUTSIDE_WAR:
					urlMapping.setUrl(path);
					break;
				default:
				// Any containment other than the three constants is rejected.
				throw new AssetLocatorException(MsgMgr.dmh6381e());
			}
			urlMapping.setAssetId(assetID);
			return urlMapping;
	}	
}
