/*
 * Holds URL-to-Integer ID pairs in its inherited table and registers itself in the given context
 * under DESCRIPTOERS_IDS. Writes use setContext, which accepts only Integer values and rejects a
 * URL that is already mapped. Reads use getResourceID. The other accessors throw RuntimeException.
 */
package com.ibm.assetlocator.crawler2analyzer;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * Maps resource URLs to integer IDs; registers itself in the given context.
 * Only setContext and getResourceID may be used.
 */
public class IDsMapping extends AnalysisContext{
	public static final String DESCRIPTOERS_IDS = "DESCRIPTOERS_IDS";
	/**
	 * Static, so it is loaded from configuration on the first construction and shared by all
	 * instances.
	 */
	private static String EXTRACTOR_SEPARATOR = null;
	public IDsMapping(AnalysisContext context) throws AnalysisContextExistenceException, ConfigException{
		// If the context already holds DESCRIPTOERS_IDS, this throws
		// AnalysisContextExistenceException, so each context gets at most one mapping.
		context.setContext(DESCRIPTOERS_IDS, this);
		if (EXTRACTOR_SEPARATOR == null)
			EXTRACTOR_SEPARATOR = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR");
	}
	public Integer getResourceID(String url) throws AnalysisContextExistenceException{
		// Calls the base getContextSure directly because this class's override throws; an unknown
		// URL raises AnalysisContextExistenceException.
		return (Integer) super.getContextSure(url);
	}
	
	public void setContext(Object contextKey, Object contextValue)
	throws AnalysisContextExistenceException{
		
		// A null value throws NullPointerException at getClass before the check runs.
		AssertUtil.pre(contextValue instanceof Integer,MsgMgr.dmh5811e(contextValue.getClass().getName()).toString());
		super.setContext(contextKey, contextValue);
	}
	
	public Object getContext(Object contextKey){
		throw new RuntimeException(MsgMgr.dmh5810e(this.getClass().getName()).toString());
	}
	
	public void setContextOverride(Object contextKey, Object contextValue){
		throw new RuntimeException(MsgMgr.dmh5810e(this.getClass().getName()).toString());
	}
	
	public Object getContextSure(Object contextKey) throws AnalysisContextExistenceException{
		throw new RuntimeException(MsgMgr.dmh5810e(this.getClass().getName()).toString());
	}
}
