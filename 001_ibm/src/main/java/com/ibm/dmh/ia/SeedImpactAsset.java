package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.DataObjectException;

/**
 * Interface to be implemented by Impact Asset implementations that enable analysis projects to
 * be seeded with those Impact Assets.
 */
public interface SeedImpactAsset extends ImpactAsset {
	static final String copyright = 
		"Licensed Material - Property of Example Corp.\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2004\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	/**
	 * Distinct and suitable name.
	 * If the underlying Data Object lacks a suitable name (such as the name attribute), generate one from data otherwise available, such as a key attribute or two.
	 */
	String deriveIAName();
	
	/**
	 * If the underlying Data Object lacks a suitable description (such as the description attribute), generate one from default data otherwise available, such as a key attribute or two.
	 */
	String deriveIADesc();
	
	/** Get the seed for this Impact Asset, if any */
	ImpactSeed getSeed();
	
	/** Set the seed for this Impact Asset. */
	void setSeed(ImpactSeed seed);

	/** Get unique name for this seed impact asset. */
	String getUniqueName() throws DataObjectException;

	/** 
	 * If impact type is unable to be determined from data, here's a default. 
	 */
	ImpactType getSeedImpactType();

	/**
	 * A failed check surfaces as ImpactAnalysisException, which callers must handle apart from a
	 * false result.
	 */
	boolean exists() throws ImpactAnalysisException;
}
