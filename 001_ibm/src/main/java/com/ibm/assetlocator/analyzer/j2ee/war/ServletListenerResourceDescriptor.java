package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Iterator;

/**
 * Describes the listeners of one WAR; EventListenerAnalyzer requires this type.
 */
public class ServletListenerResourceDescriptor extends WarChildResourceDescriptor
{
	private static final String ANALYZER_TYPE = "Listener";
	
	public ServletListenerResourceDescriptor(Iterator listeners, String warUniqueID)
	{
		super(listeners, warUniqueID);
	}


	public String getName()
	{
		// The name is the analyzer type, "Listener".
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
