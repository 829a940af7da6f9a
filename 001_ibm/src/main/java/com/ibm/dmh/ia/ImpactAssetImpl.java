package com.ibm.dmh.ia;

import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.dataobj.DataObjectKeyImpl;
import com.ibm.dmh.ia.assets.DistributedImpactAssetFactory;
import com.ibm.dmh.ia.assets.GenericImpactAssetFactory;
import com.ibm.dmh.ia.assets.ZosImpactAssetFactory;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 *  ImpactAssetImpl base abstract class.
 *
 *  Asset objects represent real entities in the data collection that might
 *  become impacted in a given project.  An asset has an underlying data object
 *  from some source.  Other asset objects are related to it via data obj reference.
 *  The abstract asset class tracks metadata specific to the project involving the
 *  asset. Futher, it keeps track of the types of impacts recorded and findable for
 *  this asset.
 */
public abstract class ImpactAssetImpl implements ImpactAsset
{

static final String     copyright =
	"Licensed Material - Property of Example Corp\n" +
	"5655-D92\n" +
	"(C) Copyright Example Corp. 2004\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";

/**
 *   The project for which this asset has been impacted.
 */
protected    ImpactProject  _contextProject;

/**
 *  The related data object.
 */
protected final AssetDataObject _do;

/**
 *  This translates a user-inputted filter into a proper value used by the
 *  persistence layer to filter asset result sets.
 */
protected static String translateWildcardsForQuery( String inStr )
{
   // Example: "PAY*" becomes "PAY%", and null, "" or blank input becomes "%". Only the emptiness
   // test trims, so non-blank input keeps its surrounding spaces.
   String outStr = inStr;

   if( outStr == null ) {
      outStr = "";
   }

   if( outStr.trim().length() == 0 ) {
      outStr = "*";
   }

   outStr = outStr.replace('*', '%');
   return( outStr );
}

/**
 * Built lazily by getHashString and kept for the life of the asset.
 */
private        String   _hashString = null;

/**
 * IA configuration for this asset's type, looked up upon construction.
 */
protected final IAConfiguration.IAAssetConfig
                        _assetConfig;

/**
 * Impacts recorded for this asset.
 * This is simply a preceding impact lookup cache to avoid repeated recursion.
 */
protected       List    _precedingImpacts;

/**
 * Impacts recorded for this asset that are used for traversal.
 * This is simply an impact lookup cache used in traversal to avoid duplicate traversal
 *  for similar impacts.
 */
protected       List    _traversalImpacts;

/**
 *  The seed item, if there is one.
 */
private     ImpactSeed  _impactSeed = null;

/**
 *  The alias item, if there is one.
 */
private     ImpactAlias  _impactAlias = null;

/**
 *  Set of other assets that imply this asset is in scope of an analysis.
 *  This set is initialized the first time its obtained.
 */
protected   List        _implicitScopingAssets = null;

/**
 *  Whether asset is found in scope. This is meaningful only for
 *  explicitly-scoped projects.
 */
protected boolean       _inScopeOfAnalysis = true;

/**
 *  Whether asset scope has been evaluated. Types with scoping assets set it false in their
 *  constructors; the others have none, so they stay in scope.
 */
protected boolean       _inScopeSet = true;

/**
 *  The potential scoping helpers for this asset.
 *  This set is initialized the first time its obtained.
 */
protected   List        _potentialScopingAssets = null;

/**
 * Protected Constructor.
 *
 * Call this from subclasses. Prevents user from creating ImpactAssets without a project.
 * Gets associated IA config stuff dynamically.
 */
protected ImpactAssetImpl( AssetDataObject dataObj, ImpactProject project )
  throws ImpactAnalysisException
{
   // Both arguments are required. The data object is final, and every getter below relies on it.
   AssertUtil.pre( dataObj != null );
   AssertUtil.pre( project != null );

   _precedingImpacts = new LinkedList();
   _traversalImpacts = new LinkedList();

   _do = dataObj;
   _contextProject  = project;

   // Only AssetType-typed data objects are accepted. Any other type is logged and rejected with an
   // exception, so no asset is built around a non-AssetType type.
   if( ! ( dataObj.getType() instanceof AssetType )) {
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      WsaaMessage msg = MsgMgr.dmh5301e(getDataObject().getType().getName());
      l.log(1,msg);
      throw new ImpactAnalysisException(msg);
   }

   // The cast cannot fail after the check above. The config is null when the type has no IA
   // configuration.
   _assetConfig = IAConfiguration.lookup( (AssetType) dataObj.getType() , null);
}

/**
 * Public access for creating an impact for this asset.
 *
 * @param   parentImpact preceding impact. Usually a null param.
 * @param   impactType The qualified impact type.
 * @param   isDirect Whether the impact is direct (vs. indirect).
 * @return Impact.
 */
public Impact createImpact( Impact parentImpact, ImpactType impactType, boolean isDirect )
{
  // Builds an Impact without consulting or filling this asset's caches or the project's records.
  // recordImpact is the path that records impacts.
  return new Impact( this, impactType, isDirect, parentImpact );
}

/**
 * Whether THIS object equals the given object, based on asset equality.
 *
 * @param   o object to compare to.
 * @return whether this object is equivalent to given object.
 */
final public boolean equals( Object o )
{
  boolean equals = false;
  // Two assets are equal when their hash strings match, meaning the same type id and the same key
  // parts, whatever their subclass or context project.
  if( (o instanceof ImpactAssetImpl) ) {

   ImpactAssetImpl  otherAsset = (ImpactAssetImpl) o;
   equals = getHashString().equals( otherAsset.getHashString() );

  }

  return( equals );
}

public boolean canAccessDataObject() throws ImpactAnalysisException
{
  boolean canAccess = false;

  // Returns true or throws; it never returns false. Any exception from getName is wrapped with its
  // cause.
  try {
    this.getDataObject().getName();
    canAccess = true;
  }
  catch( Exception e ) {
      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      WsaaMessage msg = MsgMgr.dmh5302e( this.getDataObject().getKey().toString(),
                                         this.getDataObject().getType().getName() );
      l.log(1,msg);
      throw new ImpactAnalysisException(msg,e);
  }

  return( canAccess );
}

public int hashCode()
{
   return this.getDataObject().hashCode();
}

/**
 * Get the project from which this ImpactRecord was created.
 *
 * @return context project of this impactAsset.
 */
final public ImpactProject  getContextProject() { return(_contextProject); }

/**
 * Get the data object for this asset.
 *
 * @return AssetDataObject.
 */
final public AssetDataObject getDataObject()
{
  return( _do );
}

/**
 * Get all Impacts for this Asset, based upon context system if set.
 *
 * @return Array of Impact objects related to this asset.
 */
public abstract Impact[] getImpacts( Impact sourceImpact )
    throws DataObjectException, ImpactAnalysisException ;

/**
 * Get all Composite Application Impacts based upon context system (if set).
 *
 * @return Array of Impact objects related to this asset.
 */
public final Impact[] getCompositeAppImpacts( Impact sourceImpact )
    throws DataObjectException, ImpactAnalysisException {

   List impacts = new ArrayList();

   if( getContextProject().loggingOn() ) {
       getContextProject().getAnalysis().log(
           " ImpactAsset(Impl).getCompositeAppImpacts for " + this.toString() );
   }

   /* Finds/lists e2e and additional application CBs related to this asset.
    */
   E2EManager.AssetIdentifier assetIdentifier =
       new E2EManager.AssetIdentifier( this.getDataObject().getType().getId().intValue(),
                                       this.getDataObject().getKey().getIntId(1,0),
                                       this.getDataObject().getKey().getIntId(2,0),
                                       this.getDataObject().getKey().getIntId(3,0) );

   // The identifier above uses the type id plus the first three integer key parts, with 0 for any
   // part the key lacks.
   E2EManager.AssetIdentifier[] impactedAssetIds =
      E2EManager.getE2ERelatedAssets( assetIdentifier );

   /*
    * Gets for this asset, any additional related assets found under its
    * alternate asset types, using the same key.
    */
   AssetType[] altAssetTypes = this.getAlternateAssetTypes();
   // Each alternate type is queried with this asset's own key parts, and its results are appended
   // to the running array. A stop request ends the merge early.
   if( altAssetTypes != null && altAssetTypes.length > 0 ) {
       for( int i = 0; i < altAssetTypes.length &&
            !getContextProject().getAnalysis().stopRequested(); i++ ) {
          E2EManager.AssetIdentifier altAssetIdentifier = 
            new E2EManager.AssetIdentifier( altAssetTypes[i].getId().intValue(),
                                            this.getDataObject().getKey().getIntId(1,0),
                                            this.getDataObject().getKey().getIntId(2,0),
                                            this.getDataObject().getKey().getIntId(3,0) );
          E2EManager.AssetIdentifier[] addlImpactedAssetIds =
            E2EManager.getE2ERelatedAssets( altAssetIdentifier );
          List impactedAssetIdsList = new ArrayList( impactedAssetIds.length + addlImpactedAssetIds.length + 1 );
          impactedAssetIdsList.addAll( Arrays.asList( impactedAssetIds ) );
          impactedAssetIdsList.addAll( Arrays.asList( addlImpactedAssetIds ) );
          impactedAssetIds = (E2EManager.AssetIdentifier[])impactedAssetIdsList.toArray( new E2EManager.AssetIdentifier[0] );
       }
   }

   // A set, so a data object reached through several identifiers or types is impacted only once,
   // as judged by its equals and hashCode.
   Set impactedDOs = new HashSet();

   AssetType impactedAssetType = AssetType.UNKNOWN_TYPE;
   E2EManager.AssetIdentifier assetId = null;

   try {

       /*
        *  Now, will find related objects via abstract type code
       */

       for( int i = 0; i < impactedAssetIds.length &&
         !getContextProject().getAnalysis().stopRequested(); i++ ) {

         assetId = impactedAssetIds[i] ;
         impactedAssetType = AssetType.lookup( assetId._assetTypeId, AssetType.UNKNOWN_TYPE );

         /*
          * Get the related asset based on its type.
          */
         AssetDataObject assetDo = null;

         IAConfiguration.IAAssetConfig iaAssetConfig = IAConfiguration.lookup( impactedAssetType, null );

         if( iaAssetConfig != null ) {
            ImpactAssetFactory iaFactory = iaAssetConfig.getFactoryObject();
            // Only Distributed and Zos factories fetch here. Any other configured factory leaves
            // assetDo null, and that identifier is skipped.
            if( iaFactory instanceof DistributedImpactAssetFactory ) {
               DistributedImpactAssetFactory distIaFactory = (DistributedImpactAssetFactory) iaFactory;
               assetDo = distIaFactory.getDataObject( (DataObjectKey)new DataObjectKeyImpl( assetId._id1, assetId._id2, assetId._id3 ) );
            }
            else if( iaFactory instanceof ZosImpactAssetFactory ) {
               ZosImpactAssetFactory zIaFactory = (ZosImpactAssetFactory) iaFactory;
               assetDo = zIaFactory.getDataObject( (DataObjectKey)new DataObjectKeyImpl( assetId._id1, assetId._id2, assetId._id3 ));
            }
         } else {
            // Unconfigured types are still resolved, through a generic factory, after a level-2
            // log entry.
            Logger l = LoggerMgr.getLogger("ImpactAnalysis");
            WsaaMessage msg = MsgMgr.dmh5301e(getDataObject().getType().getName());
            l.log(2,msg);

            // unconfigured type: find the object using a GenericImpactAssetFactory.
             GenericImpactAssetFactory genericIAFactory = new GenericImpactAssetFactory( AssetType.lookup( assetId._assetTypeId ) );
             assetDo = genericIAFactory.getDataObject( (DataObjectKey)new DataObjectKeyImpl( assetId._id1, assetId._id2, assetId._id3 ));
         }

         if( assetDo != null ) {
             impactedDOs.add( assetDo );
         }
       }

   } catch( Throwable t ) {
      // Any failure, errors included, ends the whole lookup. The thrown exception names the
      // identifier being processed; the cause goes only to the log.
      t.printStackTrace();

      Logger l = LoggerMgr.getLogger("ImpactAnalysis");
      DataObjectKey impactedAssetKey = new DataObjectKeyImpl(assetId._id1,assetId._id2,assetId._id3);
      WsaaMessage msg = MsgMgr.dmh5299e(impactedAssetKey.toString("."),
                                        impactedAssetType.getName());
      l.logErr(1,t);
      throw new ImpactAnalysisException( msg );
   }

   Iterator doI = impactedDOs.iterator();
   while( doI.hasNext() && !getContextProject().getAnalysis().stopRequested() ) {
      AssetDataObject relatedDO = (AssetDataObject)doI.next();
       if( getContextProject().loggingOn() ) {
           getContextProject().getAnalysis().log(
              "  e2e/composite appl related asset..." + relatedDO.toString() );
       }
      ImpactAsset relatedIA =
              getContextProject().getSpecifiedImpactAsset( relatedDO );
      // Each related asset gets an indirect ACROSS_COMPOSITE_APPL impact. Only impacts that
      // recordImpact appends to the list are returned, so ones already recorded or out of scope
      // are left out.
      relatedIA.recordImpact( sourceImpact, ImpactType.ACROSS_COMPOSITE_APPL,
                                      false, impacts );
   }

  return (Impact[])impacts.toArray( new Impact[0] );

}

/**
 * Get all helping implicit scoping Assets for this asset. This implies that the
 * given ImpactAsset are in scope of the analysis.
 *
 * @return Array of ImpactAsset objects implicitly specifying this asset's scope.
 */
public ImpactAsset[] getImplicitScopingAssets()
            throws DataObjectException, ImpactAnalysisException {

  // Created empty on first use. The returned array is a new copy on each call, so callers cannot
  // change the list through it.
  if( _implicitScopingAssets == null ) {
     _implicitScopingAssets = new LinkedList();
  }

  return (ImpactAsset[])_implicitScopingAssets.toArray( new ImpactAsset[0] );
}

/**
 * Get all potential scoping Assets for this asset. These assets have relationships with
 * this asset and should be used to inform scoping decisions.
 *
 * @return Array of ImpactAsset objects related to this asset.
 */
public ImpactAsset[] getPotentialScopingAssets()
            throws ImpactAnalysisException, DataObjectException {

  // Same lazy, copy-on-return pattern as the implicit scoping list.
  if( _potentialScopingAssets == null ) {
     _potentialScopingAssets = new LinkedList();
  }

  return (ImpactAsset[])_potentialScopingAssets.toArray( new ImpactAsset[0] );
}

/**
 * Gets whether this asset has been found to be within scope of the analysis.
 * Gets the scope dynamically, if unknown.
 *
 * @return Whether this asset is in scope of the analysis.
 */
public boolean inScopeOfAnalysis() throws ImpactAnalysisException, DataObjectException
{
   // Evaluates and caches scope first when it is still undecided.
   setInScopeOfAnalysis(); // determines whether we need to do anything.

   return( _inScopeOfAnalysis );
}

/**
 *  Get the key for this asset's data object.
 */
final public DataObjectKey  getKey()
{
   DataObjectKey key = null;

   // Falls back to an empty key when there is no data object.
   if( this.getDataObject() != null ) {

       key = this.getDataObject().getKey();

   } else {

       key = new DataObjectKeyImpl();

   }

   return( key );
}

/**
 * Get the asset's AssetType.
 *
 * @return type for the asset.
 */
final public AssetType  getType()
  throws ImpactAnalysisException
{
  if(   (this.getDataObject() != null)
     && (this.getDataObject().getType() instanceof AssetType) ) {
      return ( (AssetType)this.getDataObject().getType() );
  }

  // Reached when the data object is missing or not AssetType-typed; the problem is logged, then
  // thrown.
  Logger l = LoggerMgr.getLogger("ImpactAnalysis");
  WsaaMessage msg = MsgMgr.dmh5304e();
  l.log(1,msg);
  throw new ImpactAnalysisException(msg);

}

/**
 * Gets a less complicated string describing this object
 */
public final String getHashString()
{
  // Example: type id 12 with key parts "A" and "B" gives "12 A B". A missing part adds an empty
  // string but keeps its space.
  if( _hashString == null ) {

     StringBuffer hString = new StringBuffer();
     hString.append( String.valueOf(this.getDataObject().getType().id ));

     DataObjectKey key = this.getDataObject().getKey();
     for( int i = 1; i <= key.size(); i++ ) {
       hString.append( " " );
       hString.append( key.getStringId(i,"") );
     }

     _hashString = hString.toString();
  }

  return( _hashString );
}

/**
 * Sets Project for this asset. (Unchecked context project.)
 */
final public void setContextProject( ImpactProject project ) {
  _contextProject = project;
}

/**
 * Record an impact against this asset with the given impact type.
 * <br /><br />
 * This is how new impacts can be added for this asset.
 * Determine whether an equivalent impact has already been recorded.
 * <br /><br />
 * Otherwise add the impact to the project's impact records and to this
 * asset's impact caches. If no traversal impact was found yet and the
 * target asset is IN scope, add to the list of impacts still
 * needing traversal analysis.
 *
 * @param sourceImpact impact from which this this impact occurs; null for initial impacts.
 * @param impactType an ImpactType saying what type of impact.
 * @param isDirect is the impact direct or indirect?
 * @param impactsInProcess Collection of known impacts which have yet to have traversal impacts completely discovered.
 * @return Impact or null.
 */
public Impact recordImpact( Impact sourceImpact,
                            ImpactType impactType,
                            boolean isDirect,
                            List impactsInProcess )
                          throws ImpactAnalysisException, DataObjectException
{
        Impact.ImpactInfo info = new Impact.ImpactInfo( this, sourceImpact, impactType, isDirect );
        return recordImpact( info, impactsInProcess );
}

/**
 * Convenience method that really does the work.
 */
public Impact recordImpact( Impact.ImpactInfo impactInfo,
                            List impactsInProcess )
                          throws ImpactAnalysisException, DataObjectException
{
  // Order matters. An equivalent impact already cached on this asset wins, then one found along
  // the parent chain; only when both miss is a new impact created.
  Impact foundImpact = findPrecedingImpact( impactInfo );

  if( foundImpact == null ) {

    foundImpact = impactInfo.findParentImpact( this );

  }

  // no impact found before on way to this source, better create an impact.
  if( foundImpact == null ) {
        Impact newImpact = null;
        // Scope decides which project record receives the impact. Out-of-scope infos are marked
        // before being added.
        if( impactInfo._targetAsset.inScopeOfAnalysis ()) {
           newImpact = getContextProject().addImpact( impactInfo );
        } else {
           impactInfo.setInScope( false );
           newImpact = getContextProject().addImpactOutOfScope( impactInfo );
        }
        // Looked up before newImpact is cached, so it can only find an earlier impact usable for
        // traversal.
        Impact traversalImpact = findTraversalImpact( impactInfo );
        // When the project returns null, nothing is cached, and the result is the earlier
        // traversal impact or null.
        if( newImpact != null ) {
             addPrecedingImpact( newImpact );
             // Only the first impact usable for traversal is queued, and only when the target is
             // in scope. Later similar impacts are recorded but not walked again.
             if( traversalImpact == null ) {
                addTraversalImpact( newImpact );
                traversalImpact = newImpact;
                // add the source for more impacts if necessary.
                if( impactsInProcess != null && impactInfo._targetAsset.inScopeOfAnalysis() ) {
                   impactsInProcess.add( newImpact );
                   if( getContextProject().loggingOn() ) {
                       getContextProject().getAnalysis().log( "  ImpactAsset.recordedImpact: " + newImpact.toString() );
                   }
                }

                // Even though this asset was out of scope, a new impact was created.
                // Now each potentialScope asset needs an impact record against it.
                if( !impactInfo._targetAsset.inScopeOfAnalysis() ) {
                   // Out-of-scope impacts are passed on as OUTSIDE_SCOPE impacts, with the same
                   // directness, to each potential scoping asset. This recurses through
                   // recordImpact with the same work list, and a stop request ends it early.
                   getContextProject().getAnalysis().log( "  ImpactAsset.recordedImpact (out of scope): " + newImpact.toString() );
                   ImpactAsset[] impactedAssetsOutOfScope = impactInfo._targetAsset.getPotentialScopingAssets();
                   for( int i = 0; i < impactedAssetsOutOfScope.length && 
                        !getContextProject().getAnalysis().stopRequested(); i++ ) {
                      ImpactAsset impactedAssetOutOfScope = impactedAssetsOutOfScope[i];
                      Impact.ImpactInfo outOfScopeImpactInfo = 
                          new Impact.ImpactInfo( impactedAssetOutOfScope, newImpact, ImpactType.OUTSIDE_SCOPE, newImpact.isDirectImpact() );
                      outOfScopeImpactInfo.setInScope( false );
                      impactedAssetOutOfScope.recordImpact( outOfScopeImpactInfo, impactsInProcess );
                   }
                }
             }
        }
        // Returns the traversal impact, which may be an earlier one rather than newImpact.
        foundImpact = traversalImpact;
  }

  return( foundImpact );
}

/**
 * Get project description for a name1 and name2.
 *
 * @param   type1   Text for first argument.
 * @param   name1   Name of first argument.
 * @param   type2   Text for second argument.
 * @param   name2   Name of second argument.
 * @return String describing item like name1-name2...
 */
protected String projectDescFromAssetParts( String type1, String name1, String type2, String name2 )
{
  String type1String = null;
  if( type1 != null ) {
      // Types are looked up by name. Unknown names and null types pass null instead of a label.
      AssetType aType = AssetType.lookup( type1, null );
      if( aType != null ) {
        type1String = aType.label;
      }
  }
  String type2String = null;
  if( type2 != null ) {
      AssetType aType = AssetType.lookup( type2, null );
      if( aType != null ) {
        type2String = aType.label;
      }
  }

  return( ImpactProject.projectDescFromAssetParts( type1String, name1,
                                                             type2String, name2 ) );
}

/**
 * Get project name for a name1 and name2.
 *
 * @param   name1   Name of first argument.
 * @param   name2   Name of second argument.
 * @return String naming item like name1-name2...
 */
protected String projectNameFromAssetParts( String name1, String name2 )
{
  return( ImpactProject.projectNameFromAssetParts( name1, name2 ) );
}

/**
 * Get ImpactAlias for this asset.
 *
 * @return alias for this item.
 */
protected ImpactAlias getImpactAlias()
{
  return( _impactAlias );
}

/**
 * Sets the alias for this item.
 */
protected void setImpactAlias( ImpactAlias alias )
{
  _impactAlias = alias;
}

/**
 * Get ImpactSeed for this asset, if there is one.
 *
 * @return seed for this asset.
 */
protected ImpactSeed getImpactSeed()
{
  return( _impactSeed );
}

/**
 * Sets the seed for this asset.
 */
protected void setImpactSeed( ImpactSeed seed )
{
  _impactSeed = seed;
}

/**
 * add impact to preceding Impact cache. This is simply
 * a preceding impact lookup cache.
 *
 * @param impact an Impact to save.
 */
private void addPrecedingImpact( Impact impact )
{
    _precedingImpacts.add( impact );
}

/**
 * add impact to traversal Impact cache. This is simply an
 * impact lookup cache used in traversal to
 * avoid duplicate traversal for similar impacts.
 *
 * @param impact an Impact to save.
 */
private void addTraversalImpact( Impact impact )
{
    _traversalImpacts.add( impact );
}

/**
 * Return the equivalent impact if there is any, else null.
 */
private Impact findPrecedingImpact( Impact.ImpactInfo impactInfo ) {

    Impact foundImpact = null;

    int i = 0;

    // A linear scan that stops at the first equivalent impact. i is that impact's 1-based position
    // and is used only in the log.
    for( Iterator it = _precedingImpacts.iterator(); it.hasNext() && foundImpact == null; ) {
        i++;
        Impact thisImpact = (Impact)it.next();
        if( impactInfo.equivalentTo( thisImpact ) ) {
            foundImpact = thisImpact;
        }
    }

    if( getContextProject().loggingOn() && foundImpact != null ) {
        getContextProject().getAnalysis().log( "   ImpactAsset.foundPrecedingImpact:(" + String.valueOf(i) + ") <" +  foundImpact + ">" );
    }

    return foundImpact;
}

/**
 * Return the first cached impact the given impact info can use for traversal, else null.
 */
protected Impact findTraversalImpact( Impact.ImpactInfo impactInfo ) 
{
    Impact traversalImpact = null;
    int i = 0;

    // The same first-match scan as findPrecedingImpact, using canUseForTraversal instead of
    // equivalence.
    for( Iterator impactIt = _traversalImpacts.iterator(); traversalImpact == null && impactIt.hasNext(); ) {
        i++;
        Impact potentialImpact = (Impact)impactIt.next();
        if( impactInfo.canUseForTraversal( potentialImpact ) ) {
             traversalImpact = potentialImpact;
        }
    }

    if( getContextProject().loggingOn() && traversalImpact != null ) {
        getContextProject().getAnalysis().log( "   ImpactAsset.foundTraversalImpact:(" + String.valueOf(i) + ") <" +  traversalImpact + ">" );
    }

    return traversalImpact;
}

/**
 * Determines whether this ImpactAsset is in scope of the analysis by evaluating the potential
 * scoping assets and seeing if any of them is in scope of the analysis. Without explicit
 * scoping the asset is always in scope.
 */
private final void setInScopeOfAnalysis() throws ImpactAnalysisException, DataObjectException {

   // Without explicit scoping, the asset is set in scope on every call.
   if( getContextProject().hasExplicitScoping() ) {
      // Evaluated only while undecided; after that the cached flag is used.
      if( !_inScopeSet ) {
          ImpactAsset[] scopingAssets = getPotentialScopingAssets();
          // The loop stops at the first scoping asset found in scope, because setting scope marks
          // it decided. Each check may recurse into that asset's own scope evaluation.
          for( int i = 0; i < scopingAssets.length && !_inScopeSet; i++ ) {
              ImpactAsset potentialScopingAsset = scopingAssets[i];
              if( potentialScopingAsset.inScopeOfAnalysis() ) {
                  setInScopeOfAnalysis( true );
              }
          }

          // If no scoping asset is in scope, including when there are none at all, the asset is
          // out of scope.
          if( !_inScopeSet ) {
            setInScopeOfAnalysis( false );
          }
      }
   } else {
       setInScopeOfAnalysis( true );
   }
}

/**
 * Sets whether this ImpactAsset IS in scope to the caller-provided value.
 */
final public void setInScopeOfAnalysis( boolean inScope ) throws ImpactAnalysisException, DataObjectException {
   // Also marks scope as decided, so the private setInScopeOfAnalysis() will not re-evaluate it.
   _inScopeOfAnalysis = inScope;
   _inScopeSet = true;
}

/**
 * Additional asset types under which related composite application assets are looked up;
 * none by default.
 */
protected AssetType[] getAlternateAssetTypes()
throws DataObjectException, ImpactAnalysisException {
     return (AssetType[])null;
}

/**
 * Gets a string describing this object
 */
public String toString() {

   StringBuffer s = new StringBuffer();

   s.append( getDataObject().toString() );

   // A failure reading the name is noted in the string rather than thrown.
   try { s.append( getDataObject().getName() ); } catch( Exception e ) { 
        s.append( "(exception thrown getting name)").append(e); }

   // Reports the cached state only; toString never triggers scope evaluation.
   if( _inScopeSet ) {
     if( _inScopeOfAnalysis ) {
       s.append( " (in scope)" );
     } else {
       s.append( " (out of scope)" );
     }
   } else {
     s.append( " (in/out of scope TBD)" );
   }

   return( s.toString() );

}

} // end of class ImpactAssetImpl
