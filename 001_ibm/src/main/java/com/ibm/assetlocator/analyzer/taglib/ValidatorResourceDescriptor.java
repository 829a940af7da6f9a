package com.ibm.assetlocator.analyzer.taglib;

import org.w3c.dom.Element;

/**
 * The Validator ResourceDescriptor has on its own no physical presentation it
 * just encapsulates additional Informations for the intermediate validator analyzer
 */
public class ValidatorResourceDescriptor 
    extends TaglibChildResourceDescriptor {
    
    /**
     * the analyser type
     */
    private static final String ANALYZER_TYPE = "Validator"; //$NON-NLS-1$
    
    /**
     * Returns the name of this descriptor, which is however only the type
     * @return the type
     */
    public String getName() {
        // The name is just the analyzer type "Validator".
        return getAnalyzerType();
        
    }
    
    /**
     * @return the type of this descriptor
     */
    public String getAnalyzerType() {
        // TagLibAnalyzer passes this value as the type of the additional validator analysis.
        return ANALYZER_TYPE;
    }
    
    /***********************************************************/
    /**
     * @param validators the validator elements to encapsulate
     * @param tagLibID
     */
    public ValidatorResourceDescriptor(Element validators[], String tagLibID) {
        super(validators, tagLibID);
    }
    
    /**
     * Returns the display name.
     * @return an empty string
     */
    public String getDisplayName() {
		// This is empty because the descriptor stands for no physical file of its own.
		return "";		 //$NON-NLS-1$
    }
}
