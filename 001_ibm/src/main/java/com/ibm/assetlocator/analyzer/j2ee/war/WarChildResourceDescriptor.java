/*
 * Abstract descriptor that wraps an iterator over one kind of child item of a web archive,
 * together with the archive's unique ID. getName returns the subclass's analyzer type, and
 * getUniqueID returns the parent's ID. isNew always throws.
 */
package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;

public abstract class WarChildResourceDescriptor implements ResourceDescriptor 
{
	private Iterator assets;
	private String parentUniqueID;
	
	/**
	 * The iterator is stored as given, and getChildren returns that same instance, so it can be
	 * walked only once.
	 */
	public WarChildResourceDescriptor(Iterator iterator, String parentUniqueID)
	{
		this.assets = iterator;
		this.parentUniqueID = parentUniqueID;
	}
    /* (non-Javadoc)
     * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getName()
     */
    public String getName()
    {
        return this.getAnalyzerType();
    }
	protected abstract String getAnalyzerType();
	
	public Iterator getChildren() {
		return assets;
	}

	public String getUniqueID() {
		return this.parentUniqueID;
	}

	/**
	 * Always throws BaseRuntimeException with a message built from the parent ID.
	 */
	public boolean isNew() {
		//should never happen
		throw new BaseRuntimeException(MsgMgr.dmh5330e(this.getUniqueID()));
	}


}
