package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;
import java.util.Map;

/**
 * Describes the filters of one WAR together with their mappings; FilterAnalyzer requires this
 * type.
 */
public class FilterResourceDescriptor extends WarChildResourceDescriptor
{
	private static final String ANALYZER_TYPE = "Filter";
	/**
	 * Maps a filter name to a List of FilterMap, as read by FilterAnalyzer; null list entries are
	 * skipped there.
	 */
	private Map mappings;

	public FilterResourceDescriptor(Iterator filters, Map mappings, String warUniqueID)
	{
		super(filters, warUniqueID);
		this.mappings = mappings;
	}


	public String getName()
	{
		// The name is the analyzer type, "Filter".
		return getAnalyzerType();
	}


	/*
	* Returns a string representation of the analyzer type 
	* @return a string representing the type of analyzable resource this descriptor instance represents
	*/
	public String getAnalyzerType()
	{
		return ANALYZER_TYPE;
	}
	
	/*
	* Not supported for this descriptor; always throws
	*/
	public boolean isNew()
	{
		throw new BaseRuntimeException(MsgMgr.dmh5330e(getUniqueID()));
	}

	public Map getMappings() 
	{
		return mappings;
	}
	/*
	 * @see ResourceDescriptor#getDisplayName()
	 */
	public String getDisplayName() {
		return ""; 
	}
}
