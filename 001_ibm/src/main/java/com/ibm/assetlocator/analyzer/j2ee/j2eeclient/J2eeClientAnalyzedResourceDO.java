package com.ibm.assetlocator.analyzer.j2ee.j2eeclient;

import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.persistency.PersistencyHelperException;

/**
 * This class extends the abstract analyzed resource DO to handle J2EE client specific informations
 * and save it to the database.
 */
public class J2eeClientAnalyzedResourceDO extends AnalyzedResourceDO {

	protected StringBuffer freeText = new StringBuffer();

	/* used for updating db persistence */

	/** name given to the client by the person who configured it.  */
	protected String name = "";

	/** description */
	protected String description = "";

	/** name of the class that contains Public static void main(String args[]) method .*/
	protected String mainClass = "";

	/**
	 * Creates a new instance of AnalyzedResourceDO 
	 * Used by subclasses constructor
	 * @param analyzer        - The analyzer which initiated the call (never null)
	 * @param URI             - The URI of the resource being analyzed (never null)
	 * @param physicalID		- ID of the resource in the persistence tables
	 * @param context         - The analysis context in which the analysis takes place (never null)
	 */
	protected J2eeClientAnalyzedResourceDO(
		Analyzer analyzer,
		String URI,
		Integer physicalID,
		AnalysisContext context) {
		super(analyzer, URI, physicalID, context);
	}

	/**
	 * This method is called in order for the DO to update the database, based on 
	 * the info it accumulated while analyzing the resource.
	 * 
	 * @throws PersistencyHelperException
	 */
	protected void updateRecord() throws PersistencyHelperException {

		// Verify that the name is filled. If not - use resource name(file name)
		if (name != null && !name.trim().equals("")) {
			// Only a display name with visible characters replaces the resource name, so a name of
			// "   " keeps the current name.
			setResourceName(name);
		}

		/* Save remaining features */
		setSemanticFeature("DESCRIPTION", description);
		// These fields start as "" and are only overwritten with non-null values, so the stored
		// features are empty strings rather than null when the descriptor omits them.
		setSemanticFeature("MAIN_CLASS", mainClass);
		setSemanticFeature("FILENAME", getFileName());
	}

	/**
	 * Get the display name given to the client
	 * 
	 * @return The display name of the client, or the inherited resource name when none was given
	 */
	public String getResourceName() {
		if (name == null || name.trim().equals("")) {
			return super.getResourceName();
		}
		return name;
	}

}
