package com.ibm.assetlocator.analyzer.taglib;

import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;

import org.w3c.dom.Element;

/**
 * The Tag ResourceDescriptor has on its own no physical presentation it 
 * just encapsulates additional Informations for the intermediate tag analyzer
 */
public class TagResourceDescriptor 
    extends TaglibChildResourceDescriptor {
    
    /**
     * the analyser type
     */
    private static final String ANALYZER_TYPE = "Tag"; //$NON-NLS-1$
    
    /**
     * The name is just the analyzer type "Tag", since this descriptor has no physical resource of
     * its own.
     */
    public String getName() {
        return getAnalyzerType();
    }

    public String getAnalyzerType() {
        return ANALYZER_TYPE;
    }
    
    /***********************************************************/
    /**
     * This resource only contains a set of Nodes which have to be analyzed for tags.
     * @param tagElements The element nodes that encapsulate a bunch of <code><tag.../></code>
     * @param tagLibID
     */
    public TagResourceDescriptor (Element tagElements[], String tagLibID) {
        super(tagElements, tagLibID);
    }

	/**
	 * This always throws, the same as the parent, because a tag descriptor has no physical state
	 * to test.
	 */
	public boolean isNew() {
		throw new BaseRuntimeException(MsgMgr.dmh5370e(getUniqueID()));

	}
	public String getDisplayName() {
		return ""; //$NON-NLS-1$
	}

}
