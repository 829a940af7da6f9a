package com.ibm.assetlocator.crawler2analyzer;

import com.ibm.dmh.msg.MsgMgr;

import java.util.Hashtable;

/**
 * This class is a container for data that must be sent between analyzers
 * every context is bound to a unique key
 * (The context can be cloned and the cloned context can be passed to other analyzers)
 */
public class AnalysisContext
{
	/**
	 * Hashtable rejects null keys and values with NullPointerException. So a null from get always
	 * means the key is absent.
	 */
	private Hashtable contextData = null;
	
	/**
	 * Used only by getClone, to wrap the copied table.
	 */
	private AnalysisContext(Hashtable contextData){
		this.contextData = contextData;
	}
	
	public AnalysisContext(){
		contextData = new Hashtable();	
	}
	/**
	 * Map a value to the given key.
	 * If the key is already mapped, AnalysisContextExistenceException will be thrown
	 * @param contextKey The key to be set
	 * @param contextValue the value to be mapped to the given key
	 */
	public void setContext(Object contextKey, Object contextValue) throws AnalysisContextExistenceException{
		// A key can be set only once through this method. A null key throws NullPointerException
		// from containsKey.
		if (contextData.containsKey(contextKey)){
			throw new AnalysisContextExistenceException(MsgMgr.dmh5800i(contextKey.toString()));
		}
		contextData.put(contextKey, contextValue);
	}
	
	/**
	 * This method should be used ONLY when the value currently mapped to the key is no longer needed
	 * The difference between this method and the regular setContext() method is that whenever there is a
	 * value mapped to the received key, this method will override it.
	 * @param contextKey The key to be updated
	 * @param contextValue the value to be mapped to the given key
	 */
	public void setContextOverride(Object contextKey, Object contextValue) {
		contextData.put(contextKey, contextValue);
	}
	
	/**
	 * Retrieve a context object.
	 * If a context is not found, null is returned
	 * @param contextKey the context key you want to see the value for
	 * @return the mapped value for the given key (or null if none)
	 */
	public Object getContext(Object contextKey){
		return contextData.get(contextKey);
	}

	/**
	 * Retrieve a context object.
	 * If a context is not found, AnalysisContextExistenceException will be thrown
	 * @param contextKey the context key you want to see the value for
	 * @return the mapped value for the given key
	 */
	public Object getContextSure(Object contextKey) throws AnalysisContextExistenceException{
		Object contextValue = contextData.get(contextKey);
		// Since no null values can be stored, null here always means the key is missing.
		if (contextValue == null)
			throw new AnalysisContextExistenceException(MsgMgr.dmh5801e(contextKey.toString()));
		return contextValue;
	}
	
	/**
	 * Create a clone (snapshot) for this analysis context.
	 * @return A clone of this AnalysisContext
	 */
	public AnalysisContext getClone(){
		// Hashtable.clone copies only the mapping. Keys and values are shared, so later puts and
		// removes are independent, but changes inside a shared value are seen by both.
		return new AnalysisContext((Hashtable) contextData.clone());
	}
	
	/**
	 * Check whether the requested context key is currently mapped
	 * to a valid value
	 * @param contextKey The key to be queried in the context
	 * @return True if the context key in mapped to a value, false otherwise
	 */
	public boolean isExistingInContext(Object contextKey){
		return contextData.containsKey(contextKey);
	}
	
	/**
	 * Remove a context key and its mapped value.
	 * @param contextKey The key to be removed
	 * @return The value mapped to the contextKey or null if it was not mapped
	 */
	public Object removeContext(Object contextKey){
		return contextData.remove(contextKey);	
	}

}
