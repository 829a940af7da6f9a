package com.ibm.assetlocator.analyzer.taglib;

import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import org.w3c.dom.Element;

/**
 * This class covers the encapsulation for resources needed for Taglibs
 * <ul>
 * <li>Tags<code><tag/></code></li>
 * <li>Validators<code><validator/></code></li>
 * </ul>
 */
public abstract class TaglibChildResourceDescriptor
    implements ResourceDescriptor{

    /**
     * The unique id of the taglib resource which the descriptor was encapsulated from
     */
    private String tagLibUniqueID;
    
    /**
     * The Elements where the taglib descriptor was encapsulated from
     */
    private Element[] elements;
	
	/***********************************************************/
	/**
	 * @param elements The element node list that encapsulates a bunch of
	 * <code><tag.../></code> or <code><validator.../></code>
	 * @param tagLibID
	 */
	public TaglibChildResourceDescriptor (Element elements[], String tagLibID) {
		// The array is kept by reference, not copied, so later changes by the caller show through
		// getElements.
		this.elements = elements;
		tagLibUniqueID = tagLibID;
	}
	
	/**
	 * @return Returns the element nodes which contains the information to analyze.
	 */
	public Element[] getElements() {
		return elements;
	}
	
	/**
	 * This will return the ID of the parent object.
	 * @return 
	 */
	public String getUniqueID() {
		// This returns the parent taglib's ID, so every tag or validator descriptor built from one
		// taglib reports the same unique ID.
		return tagLibUniqueID;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	public boolean isNew() {
		// This always throws, since child descriptors have no physical presence to check.
		throw new BaseRuntimeException(MsgMgr.dmh5370e(getUniqueID()));
	}
	
} // TaglibChildResourceDescriptor
