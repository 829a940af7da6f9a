/*
 * Holds the descriptor values that the analyzer collects for one web archive, and updateRecord
 * turns them into named semantic features. Fields start as empty strings or buffers, "false" and
 * zero space ids, so every feature has a value even when the deployment descriptor leaves it out.
 * When the display name is null or blank, both updateRecord and getResourceName fall back to the
 * inherited resource name.
 */
package com.ibm.assetlocator.analyzer.j2ee.war;

import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;

public class WarAnalyzedResourceDO extends AnalyzedResourceDO {

	protected String name = "";
	protected String description = "";
	/**
	 * Kept as text; it changes only when the descriptor explicitly sets distributable, to "true"
	 * or "false".
	 */
	protected String distributable = "false";
	protected StringBuffer welcomeFilesNames = new StringBuffer();
	protected StringBuffer errorPagesPath = new StringBuffer();
	protected String context_root = new String("");
	/**
	 * Ids of the URL and taglib spaces the analyzer allocates or reuses; zero until it assigns
	 * them.
	 */
	protected short urlSpace = 0;
	protected short taglibSpace = 0;
	protected StringBuffer libJars = new StringBuffer();
	
	protected StringBuffer taglibs = new StringBuffer();
	
	public WarAnalyzedResourceDO(
		com.ibm.assetlocator.analyzer.Analyzer analyzer,
		java.lang.String pURI,
		java.lang.Integer physicalID,
		AnalysisContext context) {
		
		super(analyzer, pURI, physicalID,context);
	}
		
	public void updateRecord()
	{
		// Same blank test as getResourceName, so a missing display name leaves the inherited name
		// in place.
		if (name != null && !name.trim().equals(""))
		{
			setResourceName(name);
		}
		setSemanticFeature("DESCRIPTION", description);
		setSemanticFeature("DISTRIBUTABLE", distributable);
		setSemanticFeature("WELCOME_FILES", welcomeFilesNames);
		setSemanticFeature("ERROR_PAGES_PATH", errorPagesPath);
		setSemanticFeature("TAGLIBS", taglibs);
		setSemanticFeature("FILENAME", this.getFileName());
		// The short ids are boxed into Short objects before being stored as features.
		setSemanticFeature("URL_SPACE", new Short(urlSpace));
		setSemanticFeature("TAGLIB_SPACE",new Short(taglibSpace));
		setSemanticFeature("CONTEXT_ROOT", context_root);
	}
	
		
	public String getResourceName() {
		if (name == null || name.trim().equals(""))
		{
			return super.getResourceName();
		}
		return this.name;
	}

	
}
