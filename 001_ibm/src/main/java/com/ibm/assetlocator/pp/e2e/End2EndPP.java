/*
 * Reads end-to-end relationship definitions from E2EConfiguration and turns each into a
 * user-defined relationship definition, creating it when the name is empty or unknown and updating
 * the existing one otherwise. E2EConfiguration and E2EManager are initialized first; when
 * distribution is enabled, the other-assets and other-relationships tables are cleared and the
 * configured assets re-added. For each relationship, the source and target search constraints are
 * folded into an asset type id, an ignore-case flag, a search name and a comma-separated criteria
 * string and stored on the definition, and definitions that are stale or define no relationships
 * regenerate their sources and targets. Progress and problems go to the logger and, when a work
 * item is present, to it as well.
 */
package com.ibm.assetlocator.pp.e2e;

import com.ibm.assetlocator.crawler.persistencyObjects.CrawlRootResourceDO;
import com.ibm.assetlocator.pp.PostProcessor;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.dmh.ia.E2EConfiguration;
import com.ibm.dmh.ia.E2EManager;
import com.ibm.dmh.ia.E2ERelationship;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.qp.AbstractWork;
import com.ibm.dmh.uiview.wizard.reldef.UserDefRelDef;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Make end-2-end relationships using definitions contained in 
 * End2End custom assets.
 * 
 */
public class End2EndPP implements PostProcessor
{
	Logger logger = LoggerMgr.getMainLogger();
	/**
	 * May be null; every use below is guarded, so the processor also runs without a work item.
	 */
	AbstractWork workItem = null;

	
	public End2EndPP(AbstractWork workItem)
	{
		this.workItem = workItem;
	}
	
	public void doPostProcessing(CrawlRootResourceDO crawlRoot) throws AssetLocatorException
	{
		logger.log(1, "End2End Post processor started...");
    	// Kept so that at the end the description is replaced only if nothing else changed it
    	// during the run.
    	String startTxt = "";
    	if (workItem != null)
    	{
    		WsaaMessage startMsg = MsgMgr.dmh9990i(
    			"End2End Post processor started.",
    			"End2End Post processor started...",
    			"System is functioning as expected.",
    			"Wait for comletion.");
    			startTxt = startMsg.toString();
    			workItem.setDescription(startTxt);
    	}
		try
		{
			// The loops below read E2EConfiguration's static e2eAssets and e2eRels, so both inits
			// run before them.
			E2EConfiguration.init(workItem);

			E2EManager.init();

			// Clearing before re-adding means the other-assets data is replaced on each run rather
			// than accumulated.
			if(ConfigMgr.getBoolean("Common.isDistEnabled"))
			{
				E2EManager.clearOtherRelsTable();
				E2EManager.clearOtherAssetsTable();
			}
			
			int count = 0;
			
			if(ConfigMgr.getBoolean("Common.isDistEnabled"))
			{
				Iterator assetIterator = E2EConfiguration.e2eAssets.iterator();
				while(assetIterator.hasNext()){
					count++;
					E2EManager.addAsset((E2EConfiguration.E2EAsset) assetIterator.next());
				}
				logger.log(2, "End2EndPP: Processed "+count+" other assets.");
			}
			
			// Reset so the second count covers every relationship read, including those skipped
			// below.
			count = 0;
			Iterator relIterator = E2EConfiguration.e2eRels.iterator();
			while(relIterator.hasNext()){
				count++;
				E2EConfiguration.E2ERel rel = (E2EConfiguration.E2ERel) relIterator.next();
				
				// Definitions of any other link type are reported and skipped but still counted as
				// processed.
				if(!rel._linkType.equals("UserDefinedLink"))
				{
					logger.log(1, "End2EndPP: Can only process user defined relationships. Cannot process link type: "+rel._linkType);
					if (workItem != null)
					{
						workItem.addMessage("End2EndPP: Can only process user defined relationships. Cannot process link type: "+rel._linkType);
					}
					continue;
				}
				// Definitions that carry column constraints on either side are rejected; only
				// search constraints are used.
				if((rel._source.columnConstraints != null && !rel._source.columnConstraints.isEmpty())
						|| (rel._target.columnConstraints != null && !rel._target.columnConstraints.isEmpty()))
				{
					logger.log(1, "End2EndPP: Obsolete relationship definition. Cannot process based on <DBAssetRef> <DBColumn> information.");
					logger.log(1, "End2EndPP: User defined relationships are defined with <AssetRef> <SearchName> <SearchAttribute> <SearchCriteria> ");
					if(workItem != null){
						workItem.addMessage("End2EndPP: Obsolete relationship definition. Cannot process based on <DBAssetRef> <DBColumn> information.");
						workItem.addMessage("End2EndPP: User defined relationships are defined with <AssetRef> <SearchName> <SearchAttribute> <SearchCriteria> ");
					}
					continue;
				}
				
				boolean creating=true;
				UserDefRelDef relDef=null;
				// Creates when the name is null, blank after trimming, or not yet defined;
				// otherwise the existing definition is updated.
				if(rel._linkName==null||rel._linkName.trim().length()<=0||!UserDefRelDef.exists(rel._linkName)){
					// it doesnt already exist or we dont have a name
					relDef = UserDefRelDef.createRelDef(rel._linkName, rel._linkDesc, E2ERelationship.UI_SERVER_TOOL_ID);
					if(rel._linkName==null||rel._linkName.trim().length()==0){
						// create a name based on the id
						rel._linkName = "wsaa-e2e.xml" + relDef.getId();
						relDef.updateRelDefInfo("Name", rel._linkName);
					}
					logger.log(2, "End2EndPP: Create link named: "+rel._linkName);
					if(workItem != null){
						workItem.addMessage("End2EndPP: Create link named: "+ rel._linkName);
					}
				}else
				{
					//update
					relDef = UserDefRelDef.getRelDef(rel._linkName);
					// Marks this definition as existing, which controls the update stamps written
					// at the end.
					creating=false;
					logger.log(2, "End2EndPP: Update link named: "+rel._linkName);
					if(workItem != null){
						workItem.addMessage("End2EndPP: Update link named: "+ rel._linkName);
					}
				}

				// updatedSomething collects whether any step changed the definition, while updated
				// holds the latest step's result and is not reset between steps.
				boolean updatedSomething=false;
				boolean updated=false;
				if(rel._linkDesc!=null&&rel._linkDesc.length()>0){
					updated = relDef.updateRelDefInfo("Description", rel._linkDesc);
				}
				if(updated)updatedSomething=updated;

				// "1" means one-way and "2" two-way; the definition changes only when its current
				// direction differs, and any other value leaves it alone.
				if(rel._linkDir!=null&&rel._linkDir.length()>0
						&&(rel._linkDir.equals("1")||rel._linkDir.equals("2"))){
					boolean origBidi = relDef.isBiDirectional();
					if(rel._linkDir.equals("1") && origBidi){
						// convert to one-way
						relDef.makeOneWay();
						updated = true;
					}else if(rel._linkDir.equals("2") && !origBidi){
						// convert to two-way
						relDef.makeTwoWay();
						updated = true;
					}
				}
				if(updated)updatedSomething=updated;

				// shared by source and target; the target keeps the source value unless it sets its own
				String assetTypeString="";

				// Source info
				{
					String ignoreCase="";
					// z/OS asset types start with ignore case on, which an Attribs.ignoreCase
					// constraint can still override.
					if(AssetType.isValidZOSAssetType(rel._source.assetType.getName()))
					{
						// For z/OS asset types, we 
						// assume that ignoreCase=on
						ignoreCase = "on";
					}

					String searchName="";
					StringBuffer criteria = new StringBuffer();

					// go through searchConstraints,
					Iterator constraintIterator = rel._source.searchConstraints.keySet().iterator();
					boolean first = true;
					while(constraintIterator.hasNext()){
						String constraint = (String)constraintIterator.next();

						// The y/Y/t/T test looks at the untrimmed first character, so "Yes" and
						// "true" turn it on, while " yes" with a leading space and "off" turn it
						// off.
						if(constraint.equals("Attribs.ignoreCase")){
							ignoreCase = (String)rel._source.searchConstraints.get(constraint);

							// Normalize ignoreCase: "on" or a value starting
							// with y/Y/t/T means on, anything else means off.
							if(ignoreCase.trim().equalsIgnoreCase("on")
									||ignoreCase.indexOf('y')==0
									||ignoreCase.indexOf('Y')==0
									||ignoreCase.indexOf('t')==0
									||ignoreCase.indexOf('T')==0
									)
							{
								ignoreCase="on";
							}else{
								ignoreCase="";
							}
						}else if(constraint.equals("Asset.name")){
							searchName = (String)rel._source.searchConstraints.get(constraint);
						}else if(constraint.equals(",")){
							String criteriaValue = (String)rel._source.searchConstraints.get(constraint);
							if(criteriaValue!=null&&criteriaValue.trim().length()>0){
								if(first==false){
									criteria.append(',');
								}
								criteria.append(criteriaValue);
								first = false;
							}
						}else if(constraint.equals("AssetType.id")){
							assetTypeString=(String)rel._source.searchConstraints.get(constraint);
						}else{
							//Search name/non control property; must be in the criteria
							String[] constraintPair = new String[2];
							constraintPair[0] = constraint;
							constraintPair[1] = (String)rel._source.searchConstraints.get(constraint);
							if(constraintPair[0]!=null&&constraintPair[0].trim().length()>0&&
									constraintPair[1]!=null&&constraintPair[1].trim().length()>0){
								// add the "x=y" string.
								if(first==false){
									criteria.append(',');
								}
								criteria.append(StringUtils.join(constraintPair,"="));
								first = false;
							}
						}
					}

					// The result records whether storing the source search info changed the
					// definition.
					updated = relDef.updateSourceSearchInfo(assetTypeString, ignoreCase, searchName, criteria.toString());
				}
				if(updated)updatedSomething=updated;
				
				// Target info
				{
					// Mirrors the source block, except that assetTypeString keeps the source's
					// value unless the target has its own AssetType.id.
					String ignoreCase="";
					if(AssetType.isValidZOSAssetType(rel._target.assetType.getName()))
					{
						// For z/OS asset types, we 
						// assume that ignoreCase=on
						ignoreCase = "on";
					}
					String searchName="";
					StringBuffer criteria = new StringBuffer();

					// go through searchConstraints,
					Iterator constraintIterator = rel._target.searchConstraints.keySet().iterator();
					boolean first = true;
					while(constraintIterator.hasNext()){
						String constraint = (String)constraintIterator.next();
						if(constraint.equals("Attribs.ignoreCase")){
							ignoreCase = (String)rel._target.searchConstraints.get(constraint);

							// Normalize ignoreCase: "on" or a value starting
							// with y/Y/t/T means on, anything else means off.
							if(ignoreCase.trim().equalsIgnoreCase("on")
									||ignoreCase.indexOf('y')==0
									||ignoreCase.indexOf('Y')==0
									||ignoreCase.indexOf('t')==0
									||ignoreCase.indexOf('T')==0
									)
							{
								ignoreCase="on";
							}else{
								ignoreCase="";
							}
						}else if(constraint.equals("Asset.name")){
							searchName = (String)rel._target.searchConstraints.get(constraint);
						}else if(constraint.equals(",")){
							String criteriaValue = (String)rel._target.searchConstraints.get(constraint);
							if(criteriaValue!=null&&criteriaValue.trim().length()>0){
								if(first==false){
									criteria.append(',');
								}
								criteria.append(criteriaValue);
								first = false;
							}
						}else if(constraint.equals("AssetType.id")){
							assetTypeString=(String)rel._target.searchConstraints.get(constraint);
						}else{
							//Search name/non control property; must be in the criteria
							String[] constraintPair = new String[2];
							constraintPair[0] = constraint;
							constraintPair[1] = (String)rel._target.searchConstraints.get(constraint);

							if(constraintPair[0]!=null&&constraintPair[0].trim().length()>0&&
									constraintPair[1]!=null&&constraintPair[1].trim().length()>0){
								// add the "x=y" string.
								if(first==false){
									criteria.append(',');
								}
								criteria.append(StringUtils.join(constraintPair,"="));
								first = false;
							}
						}
					}
					updated = relDef.updateTargetSearchInfo(assetTypeString, ignoreCase, searchName, criteria.toString());
				}
				if(updated)updatedSomething=updated;

				// Generate the relationships when stale or not yet defined.
				if(relDef.isStale() || !relDef.hasDefinedRels())
				{
					// Sources are generated before targets; makeUnstale is called only if
					// relationships resulted, and otherwise a note is logged instead.
					relDef.generateSources();
					relDef.generateTargets();
					if(relDef.hasDefinedRels())
					{
						relDef.makeUnstale();
					}
					else
					{
						logger.log(2, "End2EndPP: Note: "+rel._linkName+" does not yet define any relationships between actual assets.");
						if(workItem != null){
							workItem.addMessage("End2EndPP: Note: "+ rel._linkName +" does not yet define any relationships between actual assets.");
						}
					}
					// Regeneration always counts as a change, so an updated definition gets new
					// update stamps even when no field changed.
					updatedSomething=true;
				}

				// Update time and user id.
				if(!creating&&updatedSomething)
				{
					// Only existing definitions are stamped; newly created ones skip this step.
					relDef.updateRelDefInfo("UpdateTime");
					relDef.updateRelDefInfo("UpdateUserId");
				}

			}
			logger.log(2, "End2EndPP: Processed "+count+" links.");
			
			logger.log(1, "End2End Post processor finished.");
			if (workItem != null)
			{
				workItem.addMessage("End2EndPP: Processed "+count+" links.");
				// Only a description still equal to the start text is overwritten, so a message
				// set during the run is kept.
				if (workItem.getDescription().equals(startTxt))
					workItem.setDescription("End2End Post processor finished.");
			}
		}
		catch (Throwable exception)
		{
			// Any Throwable ends processing of the remaining relationships; it is logged and
			// attached to the work item rather than rethrown, so the caller returns normally.
			logger.logErr(1, "Problems encountered running End2End Post processor");
			logger.logErr(1, exception);
			if (workItem != null)
			{
				WsaaMessage msg = MsgMgr.dmh9991w(
					"Problems encountered running End2End Post processor; see Exception for details.",
					"Problems encountered running End2End Post processor; see Exceptions for details.",
					"System is functioning as expected.",
					"View Exceptions to see what problems were encountered.");
				workItem.setDescription(msg.toString());
				workItem.addException(exception);
			}
		}
	}

	public List getHandledLinks()
	{
		// This post processor handles no links directly.
		List<Short> handled = new LinkedList<Short>();
		return handled;
	}
	
	@Override
	public boolean supportIncremental() {
		// Always false, unlike the link post processors that support incremental runs.
		return false;
	}
}
