package com.ibm.assetlocator.persistency;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.ConfigMgr;

/**
 * The class controls access to a persistency helper object.
 * This class retrieves a persistency helper according to
 * the helper class name configured for asset locator.
 */
public class PersistencyHelperManager {
	/**
	 * Gets an instance of a configured {@link PersistencyHelper} class.
	 * This method may return the same {@link PersistencyHelper}
	 * @exception PersistencyHelperException
	 * @return PersistentHelper used to access the persistent
	 * data store.
	 */
	public static PersistencyHelper getPersistencyHelper() throws PersistencyHelperException {
		// The helper is created on the first call and kept in a static field. Later calls return
		// the same instance.
		if (persistencyHelper==null){
			//take the properties from config file
			String implementingClass = ConfigMgr.get("InternalConfiguration.Persistency.PersistencyHelperClass");	
			String name = ConfigMgr.get("InternalConfiguration.Persistency.PersistencyHelperName") ;
			try {
				// The configured class needs a public no-argument constructor and must implement
				// PersistencyHelper. On any failure the field stays null, so the next call tries
				// again.
				persistencyHelper  = (PersistencyHelper)Class.forName(implementingClass).newInstance();
			}catch (Exception e) {
				throw new PersistencyHelperException(MsgMgr.dmh6061e(implementingClass,name),e);
			}		}
		return persistencyHelper;
	}
	
	// constructor (private since we wish to disable instantiation)
	private PersistencyHelperManager() {
		super();	
	}

	/**
	 * The persistency helper used by this class.
	 */
	static private PersistencyHelper persistencyHelper;
}
