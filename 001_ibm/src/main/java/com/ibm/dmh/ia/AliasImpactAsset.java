package com.ibm.dmh.ia;

import com.ibm.dmh.dataobj.DataObjectException;

import java.util.Map;

/**
* An AliasImpactAsset is an ImpactAsset that behaves like an ImpactAlias
* asset.
*/
public interface AliasImpactAsset extends ImpactAsset
{

   /** Returns the object's copyright statement. */
   public static final String copyright =
      "Licensed Material - Property of IBM\n" +
      "5655-D92\n" +
      "(C) Copyright IBM Corp. 2004\n" +
      "The source code for this program is not published or otherwise\n" +
      "divested of its trade secrets, irrespective of what has been\n" +
      "deposited with the U.S. Copyright Office.";

   /** Returns the data type code of the alias.
   */
   public String getDataTypeCode();

   /** Returns byte offset of the field within another field. */
   public int getPhysicalOffset();

   /** Returns length of the field in bytes. */
   public int getPhysicalLength();

   /**
    * Each of these returns the aliases related to this one in the named way. Impact-analysis and
    * data-object failures both pass to the caller.
    */
   public AliasImpactAsset[] getModifiedAliases() throws ImpactAnalysisException, DataObjectException;
   public AliasImpactAsset[] getModifyingAliases() throws ImpactAnalysisException, DataObjectException;
   public AliasImpactAsset[] getUsedWithAliases() throws ImpactAnalysisException, DataObjectException;

   /**
    * The two ints choose which overlap relationship types and properties count; the raw map holds
    * the matching alias assets.
    */
   public java.util.Map getRelatedAliasAssets(int overlapRelationshipTypes, int overlapRelationshipProperties) throws ImpactAnalysisException, DataObjectException;

   /** Returns the alias of this asset. */
   public ImpactAlias getAlias();

   /** Sets the alias of this asset. */
   public void setAlias( ImpactAlias alias );

   /**
    * Both build impacts beneath the given parent impact.
    */
   public Impact[] getOverlapRelatedAliasImpacts(Impact parentImpact) throws DataObjectException, ImpactAnalysisException;
   public Impact[] getUsageRelatedAliasImpacts(Impact parentImpact) throws DataObjectException, ImpactAnalysisException;

}
