/*
 * Works out the impacts that spread from a transaction asset during impact analysis. getImpacts
 * records an impact on each application linked to the transaction and on its CICS online region or
 * IMS subsystem, then appends whatever getWebServicesImpacts returns; getImpacts is final, so
 * subclasses can change only that last step. getPotentialScopingAssets builds the application
 * assets once and caches them. Both loops stop early when the analysis reports a stop request.
 */
package com.ibm.dmh.ia.assets;

import com.ibm.dmh.dataobj.AssetDataObject;
import com.ibm.dmh.dataobj.DataObjectException;
import com.ibm.dmh.dataobj.zos.ApplicationDO;
import com.ibm.dmh.dataobj.zos.TransactionDO;
import com.ibm.dmh.ia.Impact;
import com.ibm.dmh.ia.ImpactAnalysisException;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.ia.ImpactAssetImpl;
import com.ibm.dmh.ia.ImpactProject;
import com.ibm.dmh.ia.ImpactType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

abstract public class TransactionIA extends ImpactAssetImpl
{
	protected TransactionIA( AssetDataObject aDO, ImpactProject project ) throws ImpactAnalysisException
	{
		super( aDO, project );
		// Scope state starts unset and out of scope; both flags are inherited protected fields.
		_inScopeSet = false;
		_inScopeOfAnalysis = false;
	}
	
	
	/**
	 * @see com.ibm.dmh.ia.ImpactAsset#getImpacts(com.ibm.dmh.ia.Impact)
	 */
	final public Impact[] getImpacts( Impact sourceImpact ) throws DataObjectException, ImpactAnalysisException
	{
		// Passed as the output list to every recordImpact call below, then extended with the web
		// service impacts.
		List impacts = new ArrayList();
		
		/*
		 * layer 2: 
		 * for transaction: the application (which is an implementing component of
		 * the transaction). Also the relevant impact region.
		 */
		{
			// Checked before each application, so a stop request leaves only the impacts recorded
			// so far.
			for( Iterator appsI = getMyDataObject().getApplications().iterator();
				appsI.hasNext() && !getContextProject().getAnalysis().stopRequested();)
			{
				ApplicationDO applicationDO = (ApplicationDO)appsI.next();
				if(getContextProject().loggingOn())
					getContextProject().getAnalysis().log(" transactionIA.getImpacts:application for transaction...");
				ImpactAsset applicationIA = getContextProject().getSpecifiedImpactAsset(applicationDO);
				// Each application gets the REF_IMPACTED_CMPNT type and keeps the source impact's
				// direct flag.
				applicationIA.recordImpact( sourceImpact, ImpactType.REF_IMPACTED_CMPNT, sourceImpact.isDirectImpact(), impacts );
			}
			ImpactAsset regIA = null;
			// CICS is tested first, so a transaction flagged as both CICS and IMS gets only its
			// CICS online region; with neither flag regIA stays null and no region impact is
			// recorded.
			if(getMyDataObject().isCicsTransaction())
			{
				if(getContextProject().loggingOn())
					getContextProject().getAnalysis().log(" transactionIA.getImpacts:CICS online region for transaction...");
				regIA = getContextProject().getSpecifiedImpactAsset(getMyDataObject().getCicsOnlineRegionDO());
			} else if (getMyDataObject().isImsTransaction())
			{
				if(getContextProject().loggingOn())
					getContextProject().getAnalysis().log(" transactionIA.getImpacts:IMS subsystem for transaction...");
				regIA = getContextProject().getSpecifiedImpactAsset(getMyDataObject().getImsSubsystemDO());
			}
			if(regIA != null)
			{
				regIA.recordImpact(sourceImpact, ImpactType.IMPACT_REGION_TRANS, sourceImpact.isDirectImpact(), impacts);
			}
		}
		
		/*
		 * Now if this transaction is a Web Service, take the web service impacts into account.
		 */
		impacts.addAll(Arrays.asList(getWebServicesImpacts(sourceImpact)));
		// An empty list gives an empty array, never null.
		return (Impact[])impacts.toArray(new Impact[0]);
	}
	
	/**
	 * @return potential scoping assets for the transaction
	 */
	public ImpactAsset[] getPotentialScopingAssets() throws ImpactAnalysisException, DataObjectException
	{
		// Built on the first call only; later calls reuse the list, even one cut short by a stop
		// request.
		if(_potentialScopingAssets == null)
		{
			_potentialScopingAssets = new LinkedList();
			if(getContextProject().loggingOn())
				getContextProject().getAnalysis().log("  transactionIA.getPotentialScopingAssets: "
						+String.valueOf(getMyDataObject().getApplications().size())
						+" applications for transaction: "+this);
			for(Iterator appsI = getMyDataObject().getApplications().iterator();
				appsI.hasNext() && !getContextProject().getAnalysis().stopRequested();)
			{
				ApplicationDO appDO = (ApplicationDO)appsI.next();
				ImpactAsset appIA = getContextProject().getSpecifiedImpactAsset(appDO);
				_potentialScopingAssets.add(appIA);
			}
		}
		// A new array is made on every call, so callers cannot alter the cached list through it.
		return (ImpactAsset[])_potentialScopingAssets.toArray(new ImpactAsset[0]);
	}

	// Web service impacts of the transaction; none at this level.
	protected Impact[] getWebServicesImpacts( Impact srcImpact ) throws DataObjectException, ImpactAnalysisException 
	{
		List impacts = new LinkedList();
		return (Impact[])impacts.toArray(new Impact[0]);
	}
	
	/**
	 * The cast throws ClassCastException if this asset was built from anything other than a
	 * TransactionDO.
	 */
	private final TransactionDO getMyDataObject()
	{
		return (TransactionDO)getDataObject();
	}

}
