package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;

/**
 * Describes the servlets of one WAR; ServletAnalyzer requires this type.
 */
public class ServletResourceDescriptor extends WarChildResourceDescriptor
{
	private static final String ANALYZER_TYPE = "Servlet";
	
	public ServletResourceDescriptor(Iterator servlets, String warUniqueID)
	{
		super(servlets, warUniqueID);
	}


	public String getName()
	{
		// The name is the analyzer type, "Servlet".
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

	/*
	 * @see ResourceDescriptor#getDisplayName()
	 */
	public String getDisplayName() {
		return "";
	}

}
