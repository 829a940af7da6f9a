/*
 * Finds the impacts that spread through aliases during a project's impact analysis. Three queries
 * turn the alias's data object links (what it modifies, what modifies it, what it references) into
 * the alias impact assets the project holds for them. getUsageRelatedAliasImpacts uses those
 * queries, gated by the tracing direction of both the analysis and the source impact, and asks the
 * alias for impacts once per linking statement. getRelatedAliasImpacts repeats passes over the
 * project's new and changed aliases until none remain, a depth limit is passed or a stop is
 * requested. getImpactsToProgramBoundaries carries each unchecked data element alias out to entry
 * point parameters, call arguments, I/O records and calls made by value, then flags it as checked.
 * Most loops check the analysis stop request, so a stop returns the impacts gathered so far.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.AssetDataObjectImpl;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.zos.AliasTypeDO;
import com.ibm.dmh.dataobj.zos.ControlTransferDO;
import com.ibm.dmh.dataobj.zos.DataElementDO;
import com.ibm.dmh.dataobj.zos.DataStoreDO;
import com.ibm.dmh.dataobj.zos.EntryPointDO;
import com.ibm.dmh.dataobj.zos.LiteralDO;
import com.ibm.dmh.dataobj.zos.StatementDO;
import com.ibm.dmh.ia.AliasImpactAsset;
import com.ibm.dmh.ia.IAConfiguration;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.Impact.ImpactInfo;
import com.ibm.dmh.ia.ImpactAlias;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.util.DmhMessageText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract, so only subclasses are built; getOverlapRelatedAliasImpacts is the hook they override
 * to add overlap impacts of their own.
 */
abstract public class ZosAliasIA extends ImpactAssetImpl implements AliasImpactAsset {
    
    static final String copyright =
    "Licensed Material - Property of Samplesoft\n" +
    "5655-D92\n" +
    "(C) Copyright Samplesoft 2004\n" +
    "The source code for this program is not published or otherwise\n" +
    "divested of its trade secrets, irrespective of what has been\n" +
    "deposited with the U.S. Copyright Office." ;

	/**
	 * Passes both arguments to the superclass unchanged; the data object must be an AliasTypeDO
	 * for the cast in getMyDataObject to succeed.
	 */
	protected ZosAliasIA(AssetDataObject aDO, ImpactProject project) throws ImpactAnalysisException {
		super(aDO, project);
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.dmh.ia.AliasImpactAsset#getModifiedAliases()
	 */
	public AliasImpactAsset[] getModifiedAliases()
	throws ImpactAnalysisException, DataObjectException {
	    // Keeps each data object whose project impact asset is an alias; other data objects and
	    // non-alias assets are skipped without notice.
	    List modifiedAliases = new LinkedList();
	    
	    Iterator dosSetByMeI = getMyDataObject().getDOsIModify().iterator();
	    // A stop request ends the walk early, and the method returns the aliases found so far,
	    // possibly none.
	    while (dosSetByMeI.hasNext() && !(getContextProject().getAnalysis().stopRequested())) {
	        Object aDO = dosSetByMeI.next();
	        if (aDO instanceof AssetDataObjectImpl) {
	            AssetDataObjectImpl anAssetDO = (AssetDataObjectImpl) aDO;
	            // The project maps the data object to its impact asset; the instanceof test below
	            // also drops a null result, since null is never an instance.
	            ImpactAsset asset = getContextProject().getSpecifiedImpactAsset(anAssetDO);
	            if (asset instanceof AliasImpactAsset) {
	                if (getContextProject().loggingOn()) {
	                    getContextProject().getAnalysis().log( new StringBuffer().append("  asset ").append(asset.toString())
	                                                .append(" modified by<- ").append(this.toString()).toString() );
	                }
	                modifiedAliases.add(asset);
	            }
	        }
	    }

	    // Returns an empty array, never null, when nothing qualifies; no duplicates are removed,
	    // so an asset reached twice appears twice.
	    return (AliasImpactAsset[]) modifiedAliases.toArray(new AliasImpactAsset[0]);
	}

	/**
	 * Same filtering as getModifiedAliases, but over the data objects that modify this alias, so
	 * the link runs the other way; the log line marks it with 'modifies->'.
	 */
	public AliasImpactAsset[] getModifyingAliases()
	throws ImpactAnalysisException, DataObjectException {
	    List modifyingAliases = new LinkedList();
	    
	    Iterator dosGottenByMeI = getMyDataObject().getDOsThatModifyMe().iterator();
	    while (dosGottenByMeI.hasNext() && !(getContextProject().getAnalysis().stopRequested())) {
	        Object aDO = dosGottenByMeI.next();
	        if (aDO instanceof AssetDataObjectImpl) {
	            AssetDataObjectImpl anAssetDO = (AssetDataObjectImpl) aDO;
	            ImpactAsset asset = getContextProject().getSpecifiedImpactAsset(anAssetDO);
	            if (asset instanceof AliasImpactAsset) {
	                if (getContextProject().loggingOn()) {
	                    getContextProject().getAnalysis().log( new StringBuffer().append("  asset ").append(asset.toString())
	                                                .append(" modifies-> ").append(this.toString()).toString() );
	                }
	                modifyingAliases.add(asset);
	            }
	        }
	    }

	    return (AliasImpactAsset[]) modifyingAliases.toArray(new AliasImpactAsset[0]);
	}

	/**
	 * Same filtering again, over the data objects this alias references;
	 * getUsageRelatedAliasImpacts treats these as the assets it is used with.
	 */
	public AliasImpactAsset[] getUsedWithAliases()
	throws ImpactAnalysisException, DataObjectException {
	    
	    List refAssets = new LinkedList();
	    Iterator dosRefdByMeI = getMyDataObject().getDOsIReference().iterator();
	    while (dosRefdByMeI.hasNext() && !(getContextProject().getAnalysis().stopRequested())) {
	        Object aDO = dosRefdByMeI.next();
	        if (aDO instanceof AssetDataObjectImpl) {
	            AssetDataObjectImpl anAssetDO = (AssetDataObjectImpl) aDO;
	            ImpactAsset asset = getContextProject().getSpecifiedImpactAsset(anAssetDO);
	            if (asset instanceof AliasImpactAsset) {
	                if (getContextProject().loggingOn()) {
	                    getContextProject().getAnalysis().log( new StringBuffer().append("  asset ").append(asset.toString())
	                                                .append(" referenced by ").append(this.toString()).toString() );
	                }
	                refAssets.add(asset);
	            }
	        }
	    }

	    return (AliasImpactAsset[]) refAssets.toArray(new AliasImpactAsset[0]);
	}

	/*
	 * Polymorphic.  Implement in sub-class by adding those 'overlap' impacts specific
	 * to that asset.  Overlap impacts are related to a data store for input/output such as data
	 * used in "MOVE data-store-alias TO field-accessed-by-alias" stmt and "MOVE field-accessed-by-
	 * another-alias TO data-store-alias".
	 */
	public Impact[] getOverlapRelatedAliasImpacts(Impact relatedSrcImpact) throws DataObjectException, ImpactAnalysisException {
	    // Returns an empty array here, so an alias type that does not override this adds nothing
	    // in the overlap step of getRelatedAliasImpacts.
	    List impacts = new LinkedList();	    
	    return (Impact[]) impacts.toArray( new Impact[0] );
	}

	/*
	 * Collects the impacts reached through the assets this alias modifies, the assets that
	 * modify it and the assets it is referenced with, depending on the tracing direction.
	 */
	public Impact[] getUsageRelatedAliasImpacts(Impact relatedSrcImpact) throws DataObjectException, ImpactAnalysisException {
	    // Each of the three passes runs only when both the whole analysis and the source impact
	    // allow its direction. For example, an analysis tracing forward only, with a source impact
	    // tracing both ways, runs just the modified-assets pass. The referenced-with pass needs
	    // the analysis to trace both ways and the source impact to be tracing at all.
	    List impacts = new LinkedList();	    

		if (getContextProject().loggingOn())
	        getContextProject().getAnalysis().log(" ZosAliasIA.getUsageRelatedAliasImpacts for: "+this+" with src impact: "+relatedSrcImpact); 

	    
		/*
		 *  All assets modified by this alias
		 */
		if ((getContextProject().getAnalysis().tracingBoth() || getContextProject().getAnalysis().tracingForward())
				&& (relatedSrcImpact.tracingBoth() || relatedSrcImpact.tracingForward())) {
		
			// For each modified alias, every statement where this alias modifies it is handed on
			// with MODIFIED_BY_DATA_ELEMENT, so one target written in three statements gives three
			// calls.
			AliasImpactAsset[] modifiedAssets = getModifiedAliases();

			if (getContextProject().loggingOn())
		        getContextProject().getAnalysis().log(" "+String.valueOf(modifiedAssets.length)+" assets modified by alias "+this.toString()); 
	    
			for (int i = 0; i < modifiedAssets.length && !(getContextProject().getAnalysis().stopRequested()); i++) {
				StatementDO[] stmtDOs = getMyDataObject().getStmtsWhereIModify(modifiedAssets[i].getDataObject());
				for (int j = 0; j < stmtDOs.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
					impacts.addAll(Arrays.asList( getAlias().getUsageRelatedAliasImpacts(relatedSrcImpact, modifiedAssets[i], stmtDOs[j], ImpactType.MODIFIED_BY_DATA_ELEMENT) ));
				}
			}	
		}

		/*
		 * All assets that modify this alias
		 */	    
		if ((getContextProject().getAnalysis().tracingBoth() || getContextProject().getAnalysis().tracingBackward())
				&& (relatedSrcImpact.tracingBoth() || relatedSrcImpact.tracingBackward())) {
			
			// Mirror of the forward pass: statements where the other alias modifies this one are
			// handed on with MODIFIES_DATA_ELEMENT.
			AliasImpactAsset[] modifyingAssets = getModifyingAliases();

			if (getContextProject().loggingOn())
		        getContextProject().getAnalysis().log(" "+String.valueOf(modifyingAssets.length)+" assets modify alias "+this.toString()); 
	    
			for (int i = 0; i < modifyingAssets.length && !(getContextProject().getAnalysis().stopRequested()); i++) {
				StatementDO[] stmtDOs = getMyDataObject().getStmtsThatModifyMeWith(modifyingAssets[i].getDataObject());
				for (int j = 0; j < stmtDOs.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
					impacts.addAll(Arrays.asList( getAlias().getUsageRelatedAliasImpacts(relatedSrcImpact, modifyingAssets[i], stmtDOs[j], ImpactType.MODIFIES_DATA_ELEMENT) ));
				}
			}	
		}

		/*
		 * All assets referenced by this alias
		 */	    
		if (getContextProject().getAnalysis().tracingBoth()
				&& relatedSrcImpact.tracing()) {
			
			// Statements where this alias is referenced together with each other alias are handed
			// on with REF_IMPACTED_CMPNT.
			AliasImpactAsset[] refingAssets = getUsedWithAliases();  

			if (getContextProject().loggingOn())
		        getContextProject().getAnalysis().log(" "+String.valueOf(refingAssets.length)+" assets reference alias "+this.toString()); 
	    
			for (int i = 0; i < refingAssets.length && !(getContextProject().getAnalysis().stopRequested()); i++) {
				StatementDO[] stmtDOs = getMyDataObject().getStmtsWhereImRefdWith(refingAssets[i].getDataObject());
				for (int j = 0; j < stmtDOs.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
					impacts.addAll(Arrays.asList( getAlias().getUsageRelatedAliasImpacts(relatedSrcImpact, refingAssets[i], stmtDOs[j], ImpactType.REF_IMPACTED_CMPNT) ));
				}
			}
		}
				
		// The summary goes to the ImpactAnalysis logger at level 3, and only when at least one
		// impact was found; it does not depend on the project's own logging switch.
		Logger l = LoggerMgr.getLogger("ImpactAnalysis");
		if (l.isLogged(3) && impacts.size() > 0) {
			WsaaMessage infoMsg = MsgMgr.dmh9999i("ZosAliasIA.getUsageRelatedAliasImpacts found "+impacts.size()+" impacts for: "+this+" with src impact: "+relatedSrcImpact); 
			l.log(3, infoMsg);
		}
				
		return (Impact[]) impacts.toArray( new Impact[0] );
	}
	

	/**
	 * Runs passes over the project's new and changed aliases, starting at depth 0, and asks each
	 * alias asset for overlap and usage impacts. The loop goes on only while the next call to
	 * getNewAndChangedAliases returns a nonempty array.
	 */
	protected Impact[] getRelatedAliasImpacts()
	throws DataObjectException, ImpactAnalysisException {

	    List impacts = new LinkedList();
	    // A negative configured limit falls back to the levels the analysis requested; a resulting
	    // 0 means no depth limit at all.
	    int aliasDepthLimit = IAConfiguration.aliasDepthLimit();
	    if (aliasDepthLimit < 0)
	    	aliasDepthLimit = getContextProject().getAnalysis().levelsRequested();
	    int aliasDepth = 0;
		try {
			ImpactAlias[] relatedAliases = getContextProject().getNewAndChangedAliases();  // seed with new and changed aliases
			List reldAliasList = Arrays.asList(relatedAliases);
			// With limit L the loop allows depths 0 through L, which is L plus one passes. A limit
			// of 0 removes the bound, so only an empty alias set or a stop request ends the loop.
			while (!reldAliasList.isEmpty() && !(getContextProject().getAnalysis().stopRequested())
					&& (aliasDepthLimit == 0 || aliasDepth <= aliasDepthLimit)) {

				if (getContextProject().loggingOn())
			        getContextProject().getAnalysis().log(" getRelatedAliasImpacts: "+String.valueOf(relatedAliases.length)+" more related aliases at depth="+String.valueOf(aliasDepth)); 
		        
				// Warns at depths 50, 75, 100 and so on. Depths below 50 never warn, and depth 60
				// does not either, since 60 % 25 is 10.
				if (aliasDepth >= 50 && aliasDepth % 25 == 0 && getContextProject().getAnalysis() != null) {
					StringBuffer post = new StringBuffer();
					post.append(DmhMessageText.getText("IAManagement_status_msg_very_deep",
							getMyDataObject().getName(), String.valueOf(aliasDepth)));
					getContextProject().getAnalysis().postAsWarning(post.toString());
				}
				
				// Also warns on any pass whose alias set holds 50 or more entries, once for each
				// such pass.
				if (relatedAliases.length >= 50 && getContextProject().getAnalysis() != null) {
					StringBuffer post = new StringBuffer();
					post.append(DmhMessageText.getText("IAManagement_status_msg_related_aliases",
							getMyDataObject().getName(), String.valueOf(aliasDepth), 
							String.valueOf(relatedAliases.length)));
					getContextProject().getAnalysis().postAsWarning(post.toString());
				}
				
				for (int i = 0; i < relatedAliases.length && !(getContextProject().getAnalysis().stopRequested()); i++) {
					ImpactAlias thisRelatedAlias = relatedAliases[i];
					thisRelatedAlias.changed(false);	// clear for next iteration
					Impact relatedSrcImpact = thisRelatedAlias.getSourceImpact();
					
					if (getContextProject().loggingOn())
				        getContextProject().getAnalysis().log(" related alias: "+thisRelatedAlias+" with src impact: "+relatedSrcImpact); 
	    
			        // Overlap impacts are asked for only when the source impact is tracing. Usage
			        // impacts below are always asked for and apply their own direction checks.
			        if (relatedSrcImpact.tracing()) {
						/*
						 * Now get any related through overlap involvement
						 */
						impacts.addAll(Arrays.asList( thisRelatedAlias.getAsset().getOverlapRelatedAliasImpacts(relatedSrcImpact) ));
					}

					/*
					 * Now get any related through usage involvement
					 */ 						
					impacts.addAll(Arrays.asList( thisRelatedAlias.getAsset().getUsageRelatedAliasImpacts(relatedSrcImpact) ));
				}
			    // Depth grows once per full pass, and the alias set for the next pass is fetched
			    // only after the pass, so a pass cut short by a stop request still counts.
			    aliasDepth++;
			    relatedAliases = getContextProject().getNewAndChangedAliases();
			    reldAliasList = Arrays.asList(relatedAliases);
			}
		    
			// The limit cut the loop off only when aliasDepth is above it and aliases remain. For
			// example, a limit of 3 leaves aliasDepth at 4. A limit of 0 never gets here.
			if (aliasDepthLimit > 0 && aliasDepth > aliasDepthLimit && !reldAliasList.isEmpty()
			        && getContextProject().getAnalysis() != null) {
				StringBuffer post = new StringBuffer();
				post.append(DmhMessageText.getText("IAManagement_status_msg_beyond_level_depth",
						getMyDataObject().getName(), String.valueOf(aliasDepthLimit)));
				getContextProject().getAnalysis().postAsWarning(post.toString());
				
				Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
				if (fl.isLogged(2))
					fl.log(2, MsgMgr.dmh9999i('('+post.toString()+" for project id:"+getContextProject().getId()+')'));
			}
			
		} catch (Throwable e) {
	        // Logs at level 1 with the depth reached. The two declared exception types are
	        // rethrown unchanged; anything else is wrapped, with the original kept as the cause.
	        Logger l = LoggerMgr.getLogger("ImpactAnalysis"); 
	        WsaaMessage msg = MsgMgr.dmh5111e("Exception processing Aliases related to "
	        		+getMyDataObject().getName()+" at alias depth="+aliasDepth+": "+e.toString());
	        l.log(1, msg);
	        if (e instanceof ImpactAnalysisException) {
	            ImpactAnalysisException iae = (ImpactAnalysisException) e;
	            throw iae;
	        } else if (e instanceof DataObjectException) {
	        	DataObjectException doe = (DataObjectException) e;
	        	throw doe;        	
	        } else {
	            throw new ImpactAnalysisException(msg, e);
	        }
		}
				
		return (Impact[]) impacts.toArray( new Impact[0] );
	}
	

	/**
	 * Handles each project alias whose asset is a DataElement not yet checked to the boundary. It
	 * records impacts where the element crosses the program's edge: entry point parameters it
	 * receives, call arguments it sends, I/O records, and calls made by the element's value. Other
	 * aliases are skipped, and each handled alias is flagged so later calls skip it.
	 */
	protected Impact[] getImpactsToProgramBoundaries()
	throws DataObjectException, ImpactAnalysisException {
	    List impacts = new LinkedList();
	    if (getContextProject().loggingOn())
	        getContextProject().getAnalysis().log(" getImpactsToProgramBoundaries...for("+this+")"); 
	    
		try {
			ImpactAlias[] aliases = getContextProject().getAliases();
			
			for (int i = 0; i < aliases.length && !(getContextProject().getAnalysis().stopRequested()); i++) {
				ImpactAlias anAlias = aliases[i];
				Impact aliasImpact = anAlias.getSourceImpact();
				/*
				 * Start at interface of called module
				 */
				if (!anAlias.checkedToCUBoundary() &&
				        anAlias.getAsset().getType().equals( 
				                AssetType.lookup("DataElement", AssetType.UNKNOWN_TYPE)) ) {
					
					if (getContextProject().loggingOn())
				        getContextProject().getAnalysis().log(" trace "+anAlias.toString()+" to CU boundary"); 
			
					// The DataElement type check above is what makes this cast hold; an asset of
					// another class would raise a ClassCastException, which the catch below
					// rethrows wrapped.
					DataElementIA aDEA = (DataElementIA) anAlias.getAsset();
					DataElementDO aDEADO = aDEA.getMyDataObject();
					
					/*
					 * Follow incoming parameters
					 */
					EntryPointDO[] eps = aDEADO.getFormalParamEntryPts();
					
					if (getContextProject().loggingOn())
				        getContextProject().getAnalysis().log(" in "+String.valueOf(eps.length)+" entry points"); 
	
					for (int j = 0; j < eps.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
						EntryPointDO epDO = eps[j];
						// One element can fill several formal parameter positions of the same
						// entry point. Each sequence number gets its own EP_RECEIVING impact,
						// carrying the alias's physical and impacted offset and length.
						Integer[] sequences = aDEADO.getParamSeqNumbers(epDO);
						
						if (getContextProject().loggingOn())
					        getContextProject().getAnalysis().log("  used by "+String.valueOf(sequences.length)+" formal params in "+epDO.toString()); 
						for (int k = 0; k < sequences.length && !(getContextProject().getAnalysis().stopRequested()); k++) {
								
							if (getContextProject().loggingOn())
						        getContextProject().getAnalysis().log(" formal parameter using data element in entry point..."+aDEADO.toString()); 
						
							ImpactInfo paramImpactInfo = new ImpactInfo(aDEA, aliasImpact, 
									ImpactType.EP_RECEIVING_IMPACTED_DATA_ELEMENT, aliasImpact.isDirectImpact());
							paramImpactInfo.setSequence(sequences[k]);
							paramImpactInfo.setOffset(anAlias.getPhysicalOffset());
							paramImpactInfo.setLength(anAlias.getPhysicalLength());
							paramImpactInfo.setImpactedOffset(anAlias.getImpactedOffset());
							paramImpactInfo.setImpactedLength(anAlias.getImpactedLength());
							aDEA.recordImpact(paramImpactInfo, impacts);				
						}
								
						// The entry point itself is impacted only when its data object exists. It
						// gets one IMPACTED_EP impact per entry point, however many positions
						// matched, even zero.
						if (epDO.exists()) {
						    if (getContextProject().loggingOn())
						        getContextProject().getAnalysis().log(" entry point with parameter data element..."+epDO.toString()); 
						    
						    ImpactAsset epIA = getContextProject().getSpecifiedImpactAsset(epDO);
							ImpactInfo impactInfo = new ImpactInfo(epIA, aliasImpact,
											ImpactType.IMPACTED_EP, aliasImpact.isDirectImpact());
							impactInfo.setAssetMemberId(epDO.getMemberId());
							epIA.recordImpact(impactInfo, impacts);
						}

					}		

					/*
					 * Follow outgoing parameters
					 */
					ControlTransferDO[] controlTransfers = aDEADO.getControlTransfers();
					if (getContextProject().loggingOn())
				        getContextProject().getAnalysis().log(" "+String.valueOf(controlTransfers.length)+" control transfers..."); 

					for (int j = 0; j < controlTransfers.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
						ControlTransferDO ctDO = controlTransfers[j];
						if (getContextProject().loggingOn())
					        getContextProject().getAnalysis().log(" CALL transfer target using data element in argument..."+aDEADO.toString()); 
						
						// The argument impact is recorded on the data element first because its
						// result is the source of the control transfer impact below, chaining the
						// call statement to the argument.
						ImpactInfo argImpactInfo = new ImpactInfo(aDEA, aliasImpact, 
									ImpactType.CT_SENDING_IMPACTED_DATA_ELEMENT, aliasImpact.isDirectImpact());
						argImpactInfo.setSequence(ctDO.getActualParmSequence());
						argImpactInfo.setAssetMemberId(ctDO.getFileId());
						argImpactInfo.setOffset(anAlias.getPhysicalOffset());
						argImpactInfo.setLength(anAlias.getPhysicalLength());
						argImpactInfo.setImpactedOffset(anAlias.getImpactedOffset());
						argImpactInfo.setImpactedLength(anAlias.getImpactedLength());
						Impact argImpact = aDEA.recordImpact(argImpactInfo, impacts);				
	
						/*
						 * Calls flag calling program's call statement as impacted.
						 */
						if (getContextProject().loggingOn())
					        getContextProject().getAnalysis().log(" control transfer with argument data element..."+ctDO.toString()); 
						
						ImpactAsset ctIA = getContextProject().getSpecifiedImpactAsset(ctDO);			
						// Takes directness from the argument impact rather than from the alias
						// impact.
						ImpactInfo impactInfo = new ImpactInfo(ctIA, argImpact, 
											ImpactType.IMPACT_CONTROL_XFER, argImpact.isDirectImpact());
						impactInfo.setAssetMemberId(ctDO.getFileId());			
						ctIA.recordImpact(impactInfo, impacts);
					}
	
					/*
					 * I/O Records
					 */
					if (getContextProject().loggingOn())
				        getContextProject().getAnalysis().log(" "+String.valueOf(aDEADO.getIORecInstructions().size())+" i/o records with "+aDEADO.toString()); 
	
					Iterator ioRecsI = aDEADO.getIORecInstructions().iterator();
					while (ioRecsI.hasNext() && !(getContextProject().getAnalysis().stopRequested())) {
						String instruction = (String) ioRecsI.next();
						/*
						 * Get the impact type for the statement's action
						 */
						ImpactType iorecImpactType = null;
						// Any instruction in this fixed list counts as input; every other string,
						// WRITE for example, counts as output. Matching is exact and
						// case-sensitive, so 'read' would count as output.
						if (instruction.equals("GET")
								|| instruction.equals("GHN")
								|| instruction.equals("GHNP")
								|| instruction.equals("GHU")
								|| instruction.equals("GN")
								|| instruction.equals("GNP")
								|| instruction.equals("GU")
								|| instruction.equals("POS")
								|| instruction.equals("READ")
								|| instruction.equals("READINTO")
								|| instruction.equals("READPTR")) {
							iorecImpactType = ImpactType.IO_RECORD_FOR_INPUT;
						} else {
							iorecImpactType = ImpactType.IO_RECORD_FOR_OUTPUT;
						}
						/*
						 * Get the impacts to the file with the designated I/O record and the function that
						 * reads or writes it
						 */	
						DataStoreDO[] dstores = aDEADO.getDataStores(instruction);
						for (int k = 0; k < dstores.length && !(getContextProject().getAnalysis().stopRequested()); k++) {
							DataStoreDO dstoreDO = dstores[k];
							if (getContextProject().loggingOn())
						        getContextProject().getAnalysis().log(" i/o record data store memberID for argument that uses data element..."+String.valueOf(dstoreDO.getFileId())); 

							ImpactInfo iorecImpactInfo = new ImpactInfo(aDEA, aliasImpact,
										iorecImpactType, aliasImpact.isDirectImpact());
							iorecImpactInfo.setAssetMemberId(dstoreDO.getFileId());
							iorecImpactInfo.setOffset(anAlias.getPhysicalOffset());
							iorecImpactInfo.setLength(anAlias.getPhysicalLength());
							iorecImpactInfo.setImpactedOffset(anAlias.getImpactedOffset());
							iorecImpactInfo.setImpactedLength(anAlias.getImpactedLength());
							aDEA.recordImpact(iorecImpactInfo, impacts);
						}
					}
					
					/*
					 * Dynamic control transfers using the field's value
					 */
					ControlTransferDO[] targetingCXfers = aDEADO.getNamedControlXfers();
					if (targetingCXfers.length > 0) {
						
						if (getContextProject().loggingOn())
					        getContextProject().getAnalysis().log(" "+String.valueOf(targetingCXfers.length)+" 'CALL (DEAValue)' control transfers..."); 

						/* 
						 * Only the first control transfer impact is kept per literal text.
						 */
						Map textTo1stCXImpact = new HashMap();
						// Both maps are keyed by literal text. textTo1stCXImpact holds the impact
						// that later seeds each literal's impacts, and textToLiteralDO holds the
						// literal object for the same text. Every key added to the first map is
						// also added to the second.
						Map textToLiteralDO = new HashMap();
						for (int j = 0; j < targetingCXfers.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
							ControlTransferDO ctDO = targetingCXfers[j];
							if (getContextProject().loggingOn())
						        getContextProject().getAnalysis().log(" control transfer with CALL to data element's value..."+ctDO.toString()); 
							
							ImpactAsset ctIA = getContextProject().getSpecifiedImpactAsset(ctDO);			
							ImpactInfo ctImpactInfo = new ImpactInfo(ctIA, aliasImpact, 
												ImpactType.IMPACT_CONTROL_XFER, aliasImpact.isDirectImpact());
							ctImpactInfo.setAssetMemberId(ctDO.getFileId());
							Impact ctImpact = null;
							
							// Transfers without literal text never enter the maps and fall through
							// to the null-list recording below.
							if (ctDO.getLiteralText() != null) {
								
								if (!textTo1stCXImpact.containsKey(ctDO.getLiteralText())) {
								
									if (getContextProject().loggingOn())
								        getContextProject().getAnalysis().log(" control transfer 'to' data element value..."+ctDO.toString()); 
									
									// Only the first transfer with a given text goes into the
									// result list. For example, with two transfers whose text is
									// ABC, the first is recorded here into impacts; the second
									// leaves ctImpact null and is recorded below.
									ctImpact = ctIA.recordImpact(ctImpactInfo, impacts);
									textTo1stCXImpact.put(ctDO.getLiteralText(), ctImpact);
								}

								if (!textToLiteralDO.containsKey(ctDO.getLiteralText())) {
									textToLiteralDO.put(ctDO.getLiteralText(), ctDO.getLiteralDO());
								}								
							}
							
							if (ctImpact == null) {  // not unique literal or none to record...
								
								if (getContextProject().loggingOn())
							        getContextProject().getAnalysis().log(" control transfer 'to' data element value (not beyond)..."+ctDO.toString()); 

								// With null as the list, the control transfer impact is still
								// recorded, but not into the impacts list this method returns.
								ctImpact = ctIA.recordImpact(ctImpactInfo, null);
							}
						}
						
						// An initial literal, when present, is added under its name with the alias
						// impact as its seed, unless a transfer with that text was already seen.
						// It is considered only when the element has at least one named control
						// transfer.
						if (aDEADO.getInitialLiteralId() > 0 && aDEADO.getInitialLiteralDO() != null) {
							if (!textTo1stCXImpact.containsKey(aDEADO.getInitialLiteralDO().getLiteralName())) {
								textTo1stCXImpact.put(aDEADO.getInitialLiteralDO().getLiteralName(), aliasImpact);
							}
							if (!textToLiteralDO.containsKey(aDEADO.getInitialLiteralDO().getLiteralName())) {
								textToLiteralDO.put(aDEADO.getInitialLiteralDO().getLiteralName(), aDEADO.getInitialLiteralDO());
							}			
						}

						// HashMap iteration order is unspecified, so the order of literal and
						// entry point impacts in the result can vary between runs.
						Iterator cxLiteral = textTo1stCXImpact.keySet().iterator();
						while (cxLiteral.hasNext()) {
							String literalText = (String) cxLiteral.next();
							LiteralDO literalDO = (LiteralDO) textToLiteralDO.get(literalText);
							Impact cxImpact = (Impact) textTo1stCXImpact.get(literalText);

							if (getContextProject().loggingOn())
						        getContextProject().getAnalysis().log(" CALL (Literal) in control xfer..."+literalDO.getLiteralName()+" "+literalDO.toString()); 
							
							/*
							 *  add an impact for this literal unique to alias
							 */
							ImpactAsset litIA = getContextProject().getSpecifiedImpactAsset(literalDO);
							// The literal impact is seeded by the first transfer's impact, or by
							// the alias impact for an initial literal seen only here. It in turn
							// seeds one IMPACTED_EP impact for each entry point the literal names.
							Impact litImpact = litIA.recordImpact(cxImpact, 
									ImpactType.REF_IMPACTED_CMPNT, 
									cxImpact.isDirectImpact(),
									impacts);
							
							/*
							 * Add an impact to each entry point named by the literal.
							 */
							EntryPointDO[] epDOs = literalDO.getNamedEntryPoints();
							if (epDOs.length > 0) {
								
								if (getContextProject().loggingOn())
							        getContextProject().getAnalysis().log(" "+String.valueOf(epDOs.length)+" entry points named by literal..."); 

								for (int j = 0; j < epDOs.length && !(getContextProject().getAnalysis().stopRequested()); j++) {
									EntryPointDO epDO = epDOs[j];
									
									if (getContextProject().loggingOn())
								        getContextProject().getAnalysis().log(" entry point named by contral xfer and alias..."+epDO.toString()); 
									
									ImpactAsset epIA = getContextProject().getSpecifiedImpactAsset(epDO);
									epIA.recordImpact(litImpact, ImpactType.IMPACTED_EP, litImpact.isDirectImpact(), impacts);
								}
							}
						}					
					}
					// Marks the alias as done so a later call to this method skips it; the flag is
					// set once its passes end, including when a stop request cut them short.
					anAlias.checkedToCUBoundary(true);
				}
			}
		} catch (Throwable e) {
	        // Same logging and rethrow as in getRelatedAliasImpacts, except that the wrapping
	        // exception carries only the logged message.
	        Logger l = LoggerMgr.getLogger("ImpactAnalysis");
	        WsaaMessage msg = MsgMgr.dmh5111e("Exception processing Aliases to boundary for "
	        		+getMyDataObject().getName()+": "+e.toString());
	        l.log(1, msg);
	        if (e instanceof ImpactAnalysisException) {
	            ImpactAnalysisException iae = (ImpactAnalysisException) e;
	            throw iae;
	        } else if (e instanceof DataObjectException) {
	        	DataObjectException doe = (DataObjectException) e;
	        	throw doe;
	        } else {
	            throw new ImpactAnalysisException(msg);
	        }
		}
				
		return (Impact[]) impacts.toArray( new Impact[0] );
	}
	

	/**
	 * Narrows the inherited data object to AliasTypeDO; if the object is of another type, every
	 * caller fails with a ClassCastException.
	 */
	private final AliasTypeDO getMyDataObject() {
		return (AliasTypeDO) getDataObject();
	}
	
}
