/*
 * Runs a wizard page that creates an impact analysis from seed assets named in the request, or
 * edits the name, description and statement range of an existing one. On a new analysis,
 * initialize copies URL parameters into page properties (type, key, addStrId0.., multiIds,
 * statement range) and derives a default name and description from them. The seed keys are
 * resolved lazily into ImpactAsset objects, cached in specifiedAssetMap, and shown as a select
 * list in renderPage. validate checks the submitted text and range, and process then creates or
 * reuses an analysis when the page has no project id, or updates the stored one when it has.
 */
package com.ibm.dmh.uiview.wizard.ia;

import com.ibm.dmh.dataobj.DataObjectKey;
import com.ibm.dmh.ia.ImpactAsset;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.OrderedMap;
import com.ibm.wsaa.util.StringUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

class DmhNewSpecIAPage
	extends DmhIAWizardPage
{
	static final String copyright="Licensed Material - Property of Example Corp\n"+
		"5655-D92\n"+
		"(C) Copyright Example Corp. 2000, 2004\n" +
		"The source code for this program is not published or otherwise\n"+
		"divested of its trade secrets, irrespective of what has been\n"+
		"deposited with the U.S. Copyright Office.";

	public static final String ID="createSpecIA";


	/**
	 * Lazily filled cache of seed key to resolved ImpactAsset; while still null it also tells
	 * getAssetKeysToTypes to read keys from properties instead of from resolved assets.
	 */
	private OrderedMap specifiedAssetMap=null;
	/**
	 * Cached list views, built once on first render and then reused.
	 */
	private DmhViewSelectList specifiedAssetList=null;
	private DmhViewSelectList selectedAssetList=null;

	DmhNewSpecIAPage(DmhWizard wiz)
	{
		super(wiz);
		setPageSize(650,700);
	}

    /**
     * The multiIds count must be known before the addStrId names can be registered, so it is set
     * from the request here first; e.g. a reqParm naming a parameter with 3 values gives
     * multiIds=3 and names addStrId0, addStrId1 and addStrId2.
     */
    public void addPropertyNames(Set props)
    {


    	props.add("iaName");
    	props.add("iaDescription");
    	props.add("iaAssetTypeId");
    	props.add("iaId");
    	props.add("key");
    	props.add("multiIds");

		if (getRequest().getUrlParameterString("reqParm")!=null &&
			getRequest().getUrlParameterString("reqParm").trim().length()>0)
		{
			String requestParamName=getRequest().getUrlParameterString("reqParm");


			String[] assetStrIds=getRequest().getParameterValues(requestParamName);
			if (assetStrIds !=null &&
				assetStrIds.length>0)
			{

				setProperty("multiIds",String.valueOf(assetStrIds.length));
			}
		}
		// create the property names for multivalues
		int multiIds=getPropertyInt("multiIds",0);
		for (int i=0;i<multiIds;i++)
		{
			props.add("addStrId"+i);
		}

    	props.add("stmtRange");
    	props.add("iaStart");
    	props.add("iaEnd");

    	props.add("created");
    }

	/*
	 * returns a map of keys to asset types specified by the request for analysis seed assets
	 *
	 */
	private OrderedMap getAssetKeysToTypes()
	{

		OrderedMap keysToTypes=new OrderedMap();

		// calculating the "canonical" seed asset will be based on asset description
		// IDs in the url or in a single hidden value param
		if (specifiedAssetMap==null)
		{
			String key=getProperty("key");
			int multiIds=getPropertyInt("multiIds",0);
			if (key != null &&
				key.trim().length()>0)
			{

				DataObjectKey assetKey=DmhIAWizard.getDataObjectKey(key);
				keysToTypes.put(assetKey,getAssetType());
				if (DmhLog.isEnabled)
				{
					DmhLog.write("DmhIAWizard","DmhNewSpecIAPage: getAssetKeysToTypes: put(single) "+assetKey+" "+getAssetType().getLabel());
				}
			}

			// Runs for indices 0 to multiIds-1, after any single key, so a request may supply both
			// a key and a list of ids.
			for (int i=0; i<multiIds; i++)
			{
				key=getProperty("addStrId"+String.valueOf(i));
				DataObjectKey assetKey=DmhIAWizard.getDataObjectKey(key);
				keysToTypes.put(assetKey,getAssetType());
				if (DmhLog.isEnabled)
				{
					DmhLog.write("DmhIAWizard","DmhNewSpecIAPage: getAssetKeysToTypes: put(multi) "+assetKey+" "+getAssetType().getLabel());
				}
			}

			return keysToTypes;
		}


		// otherwise take the types from the already resolved seed assets
		OrderedMap keyToAssetMap=getSpecifiedAssetMap();

		Iterator keyIt=keyToAssetMap.keySet().iterator();
		while (keyIt.hasNext())
		{
			DataObjectKey assetKey=(DataObjectKey)keyIt.next();
			ImpactAsset asset=(ImpactAsset)keyToAssetMap.get(assetKey);
			try
			{
				keysToTypes.put(assetKey, asset.getType());
				if (DmhLog.isEnabled)
				{
					DmhLog.write("DmhIAWizard","DmhNewSpecIAPage: getAssetKeysToTypes: put "+assetKey+" "+asset.getType().getLabel());
				}
			}
			catch (WsaaException e)
			{
				if (DmhLog.isEnabled)
				{
					DmhLog.write("DmhIAWizard","DmhNewSpecIAPage: getAssetKeysToTypes: can't get asset type "+asset.toString());
				}
				// We couldn't get the asset as specified, so skip it
			}
		}

		return keysToTypes;
	}


    public String getID()
    {
    	return ID;
    }



	private DmhViewSelectList getSelectedAssetsList()
	{
		if (selectedAssetList==null)
		{

	    	OrderedMap selectedMap=getIAWizard().getSelectedAssetMap(getProjId());
	    	selectedAssetList=viewListFromMap(selectedMap);

			selectedAssetList.setName("Assets");
		}
		return selectedAssetList;
	}

	/**
	 * getAssetKeysToTypes is called before specifiedAssetMap is assigned, so it takes its
	 * property-based branch; assigning the empty map first would make it read that map back and
	 * return nothing.
	 */
	private OrderedMap getSpecifiedAssetMap()
	{
		if (specifiedAssetMap==null)
		{
			OrderedMap keyToType=getAssetKeysToTypes();
			Iterator keyI=keyToType.keySet().iterator();
			specifiedAssetMap=new OrderedMap();
			while (keyI.hasNext())
			{
				DataObjectKey doKey=(DataObjectKey)keyI.next();
				AssetType assetType=(AssetType)keyToType.get(doKey);
				try
				{
					// A key that cannot be resolved into an analyzable asset is only logged and
					// missing from the map, so the map can hold fewer entries than the keys given.
					ImpactAsset specificAsset=DmhIAWizard.getAnalyzableAsset(assetType,doKey,getProjId());

					specifiedAssetMap.put(doKey,specificAsset);
				}
				catch (WsaaException e){
					if (DmhLog.isEnabled)
					{
						DmhLog.write("DmhIAWizard","DmhNewSpecIAPage: getSpecifiedAssetMap: can't get analyzable asset "+doKey+" "+getAssetType().getLabel());
					}

				}

			}




		}
		return specifiedAssetMap;
	}

	private DmhViewSelectList getSpecifiedAssetsList()
	{
		if (specifiedAssetList==null)
		{


	    	specifiedAssetList=viewListFromMap(getSpecifiedAssetMap());

			specifiedAssetList.setName("Assets");

		}
		return specifiedAssetList;
	}







	/**
	 * Only fills defaults for a new analysis (project id 0); an existing analysis keeps the values
	 * already loaded.
	 */
	protected void initialize()
	{



		super.initialize();

		if (getProjId()==0)
		{

			if (DmhLog.isEnabled)
			{
				DmhLog.write("DmhIAWizard","DmhNewSpecIAPage.initialize: "+getRequest().getDmhUrlBean().renderCurrentUrl());
			}


			int iaAssetTypeId=getRequest().getUrlParameterInt("assetType");

			// cmpntType is the fallback when assetType is absent or 0; if both are 0, none of the
			// seed, range or name defaults below are set.
			if (iaAssetTypeId == 0)
				iaAssetTypeId=getRequest().getUrlParameterInt("cmpntType");
			if (iaAssetTypeId !=0)
			{
				setProperty("iaAssetTypeId",String.valueOf(iaAssetTypeId));

				// A requested statement range starts at 0..0, which validate rejects, so the user
				// must enter real bounds before the page can pass.
				if ("1".equals(getRequest().getUrlParameterString("stmtRange")))
				{
					setProperty("stmtRange","1");
					setProperty("iaStart","0");
					setProperty("iaEnd","0");
				}
		        // extract seed assets
				if (getRequest().getUrlParameterString("reqParm")!=null &&
			    	getRequest().getUrlParameterString("reqParm").trim().length()>0)
				{
					String requestParamName=getRequest().getUrlParameterString("reqParm");
					String[] assetStrIds=getRequest().getParameterValues(requestParamName);
					String delim=getRequest().getUrlParameterString("delim");
					// Normalises multiIds to a number before the loop; each loop pass then raises
					// it to i+1, so after 4 ids it reads 4, and with no values it keeps its old
					// count.
					setProperty("multiIds",String.valueOf(getPropertyInt("multiIds",0)));
	        		for (int i=0; assetStrIds !=null && i<assetStrIds.length; i++)
		        	{

		            	// Each raw id is parsed with the request's delim and stored back in the
		            	// key's string form under addStrId0, addStrId1 and so on.
		            	DataObjectKey doKey=DmhIAWizard.getDataObjectKey(assetStrIds[i],delim);
		            	setProperty("addStrId"+String.valueOf(i),DmhIAWizard.getDataObjectKey(doKey));
		                setProperty("multiIds",String.valueOf(i+1));

		            }
				}

				// get key, if any, from URL
				String newKey=DmhIAWizard.getDataObjectKeyFromURL();
				if (newKey.trim().length()>0)
				{
					setProperty("key",newKey);
				}


				// derive default analysis name and description
				try
				{
					// getAssetKeysToTypes() will use params from URL or one hidden value
					OrderedMap keysToTypes=getAssetKeysToTypes();
					String iaName=DmhIAWizard.deriveIAName(keysToTypes);
					String iaDescr=DmhIAWizard.deriveIADescription(keysToTypes);
					setProperty("iaName",iaName);
					setProperty("iaDescription",iaDescr);
				} catch (Throwable t) {
					if (DmhLog.isEnabled)
					{
						DmhLog.write("DmhIAWizard","DmhNewSpecIAPage encountered an exception initializing page.");
						DmhLog.write("DmhIAWizard",t.toString());
					}

					setErrorMessage(MsgMgr.dmh5324e(t.toString()));
				}


			}

		}


	}

	protected void process()
	{
		try
		{

			// A nonzero project id means the analysis already exists, so only changed fields are
			// written; otherwise a new analysis is created or an existing one is reused.
			if (getProjId()!=0)
            {
				boolean canUpdate=true;
				// any changes?
				String existingProjName=DmhIAWizard.getAnalysisName(getProjId());

				// The stored name is compared to both the escaped and the raw form, so a name is
				// treated as changed only when neither form matches.
				if (!(DmhView.toXMLSafeString(getName())).equals(existingProjName) &&
					!getName().equals(existingProjName))
				{
		        	// A rename to a name already taken blocks this and every later update in this
		        	// pass through canUpdate.
		        	if (DmhIAWizard.existsIAName(getName()))
		            {
		                canUpdate=false;
						setErrorMessage(MsgMgr.dmh5115e(getName()));
					}
		            else
		            {


		            	boolean renamed=DmhIAWizard.updateIA(getProjId(),getName(),null);



			            if (!renamed)
			            {
			                canUpdate=false;
			                setErrorMessage(MsgMgr.dmh5117e(getName()));
			            }
			            else
			            {
			                getWizard().setDatabaseUpdated(true);
			                setTransientMessage(MsgMgr.dmh5116i());

			            }
		            }
	            }

				String existingDesc=DmhIAWizard.getAnalysisDescription(getProjId());
	            // The description is written only if the rename step did not fail and the text
	            // differs in both escaped and raw form.
	            if (canUpdate &&
                	!(DmhView.toXMLSafeString(getDescription())).equals(existingDesc) &&
                    !getDescription().equals(existingDesc))
	            {

		            boolean redescribed=DmhIAWizard.updateIA(getProjId(),null,getDescription());




		            if (redescribed)
				    {
				        getWizard().setDatabaseUpdated(true);
				        setTransientMessage(MsgMgr.dmh5118i(getName()));
		            }


					else
	   					{
	   						canUpdate=false;
	   						setErrorMessage(MsgMgr.dmh5123e(getName()));
	   					}
	            }
				AssetType existingType=DmhIAWizard.getAnalysisAssetType(getProjId());
	            // not an error, just notes that the asset type has changed
				if (canUpdate && getAssetType()!=existingType)
				{
                	setTransientMessage(MsgMgr.dmh5119i(getName()));
            	}

	            /*
	            ** Store the statement range when one is requested and
	            ** its start or end differs from the stored one
	            */
	            int existingStart = DmhIAWizard.getAnalysisStmtRangeStart(getProjId());
	            int existingEnd = DmhIAWizard.getAnalysisStmtRangeEnd(getProjId());
	            // The range is rewritten only when a range is requested and the start or end
	            // differs; e.g. stored 10..20 and entered 10..25 stores 10..25.
	            if (canUpdate &&
	                    getPropertyInt("stmtRange",0)>0 &&
	                    (getPropertyInt("iaStart",0) != existingStart ||
	                     getPropertyInt("iaEnd",0) != existingEnd)
	               )
	            {

	                int stmtStart = getPropertyInt("iaStart", 0);
	                int stmtEnd = getPropertyInt("iaEnd", 0);
	                DmhIAWizard.setAnalysisSeedAssetsStmtRange(getProjId(),stmtStart,
	                    stmtEnd);

	                setTransientMessage(MsgMgr.dmh5373i(getName()));
	            }

            }
			else
			{
				/* the analysis is not created yet; if the name already exists,
				 * prefer an existing analysis with the same description
				 */

				if (DmhIAWizard.existsIAName(getName()))
				{

					int existingProjId=0;
					String existingDesc="";
					OrderedMap existingIAs=DmhIAWizard.getIAIdsDescriptions(getName());

					// let's put our first one in...
					Iterator idI=existingIAs.keySet().iterator();
					// Takes the first analysis with this name as the default, then scans the rest
					// until one has the same description; e.g. ids 5 "a" and 7 "b" with
					// description "b" choose 7.
					if (idI.hasNext())
					{
						String idString=(String)idI.next();
						existingProjId=Integer.parseInt(idString);
						existingDesc=(String)existingIAs.get(idString);
					}
					while (idI.hasNext() &&
						!existingDesc.equals(getDescription()))
					{
						// let's get another IA that has the same name
						String thisId=(String)idI.next();
						String thisDesc=(String)existingIAs.get(thisId);
						if (thisDesc.equals(getDescription()))
						{
							existingProjId=Integer.parseInt(thisId);
							existingDesc=thisDesc;
						}

					}

					// Stays 0 only when no analysis id came back for the name, which is reported
					// as a duplicate-name error.
					if (existingProjId !=0)
					{
						setProperty("iaId",String.valueOf(existingProjId));
						setErrorMessage(MsgMgr.dmh5121w(DmhMessageText.getText("IABean_next"),getName()));
					}
					else
					{
		    			setErrorMessage(MsgMgr.dmh5115e(getName()));
					}
				}
				else
				{
					int newProjId=DmhIAWizard.createIA(getName(),getDescription());

					if (newProjId !=0)
				    {
						// The new id is stored in iaId before the seed-asset and range calls
						// below, which take getProjId().
						setProperty("iaId",String.valueOf(newProjId));

					    getWizard().setDatabaseUpdated(true);

					    DmhIAWizard.setAnalysisSeedAssets(getProjId(),getSpecifiedAssetMap());

					    /*
					    ** If the "statement range" property is set,
					    ** store the statement range for the seed assets
					    */
					    if(getPropertyInt("stmtRange",0)>0)
					    {
					        int stmtStart = getPropertyInt("iaStart", 0);
					        int stmtEnd = getPropertyInt("iaEnd", 0);
					        if (DmhLog.isEnabled)
	                        {
	                            DmhLog.write("DmhIAWizard",
	                                         "DmhNewSpecIAPage process Start="+
	                                         String.valueOf(stmtStart)+
	                                         " End="+String.valueOf(stmtEnd));
	                        }

					        DmhIAWizard.setAnalysisSeedAssetsStmtRange(getProjId(),stmtStart,stmtEnd );
					    }


				        resetListsMaps();
					    setTransientMessage(MsgMgr.dmh5120i(getName()));
				        // Marks the analysis as created so that validate stops warning that its
				        // name already exists.
				        setProperty("created","1");
	            	}
					else
	   					{
	   						setErrorMessage(MsgMgr.dmh5122e(getName()));
	   					}
	            }





			}
		}

		catch (Throwable t)
		{
			if (DmhLog.isEnabled)
			{
				DmhLog.write("DmhIAWizard","DmhNewSpecIAPage encountered an exception processing page. ");
				DmhLog.write("DmhIAWizard",t.toString());
			}

			WsaaMessage msg=MsgMgr.dmh5325e(t.toString());
			setErrorMessage(msg);

			LoggerMgr.logErr(1,new WsaaException(t));
			Logger fl = LoggerMgr.getLogger("ImpactAnalysis"); // log to both
			fl.logErr(1,t);

		}

	}



	protected void renderPage(PrintWriter out)
	{
		// need a label for name field
		out.print("<label for=\""+"iaName"+"\">");
		out.print(DmhMessageText.getText("IABean_instructions_updateIAName"));
		out.println("</label>");
		out.println("<br><br>");



		// The field names match the iaName and iaDescription properties so submitted values come
		// back into them, and the 64 maxlength matches the limit validate enforces; text is
		// XML-escaped before it is written into the markup.
		out.println("<input type=\"text\" class=\"textfield\" id=\""+"iaName"+
			"\" name=\""+"iaName"+
			"\" size=\"40\" value=\""+DmhView.toXMLSafeString(getName())+
			"\" maxlength=\""+"64"+"\">");


		out.println("<p>");


		out.print("<label for=\""+"iaDescription"+"\">");
		out.print(DmhMessageText.getText("IABean_instructions_enterIADescr"));
		out.println("</label>");
		out.println("<br><br>");

		out.println("<textarea class=\"textarea\" wrap=\"on\" rows=\"4\" id=\""+
			"iaDescription"+
			"\" name=\""+"iaDescription"+
			"\" cols=\"50\">"+
			DmhView.toXMLSafeString(getDescription())+
			"</textarea>");

		out.println("<p>");


		String typeName=getTypeOfIA();


		out.println(DmhMessageText.getText("IABean_label_assetType"));
		out.println("&nbsp;&nbsp;");
		out.println(typeName);
		out.println("<p>");
        // Assets is the shared id tying the label, the view-details button and the list id set in
        // renderSelectedList.
        String viewButton=getViewDetailsButton("Assets");

		out.print("<label for=\""+"Assets"+"\">");
	    out.print(DmhMessageText.getText("IABean_label_iaSpecifiedAssets",typeName));
		out.println("</label>");


		out.println("<br><br>");


		// asset list with the view details button beside it
		out.println("<table width=\"100%\" cellpadding=0 cellspacing=0>");
    	out.println(" <tr>");
		out.println("  <td width=\"100%\">");
		renderSelectedList(out);
		out.println("  </td>");
		out.println("  <td width=\"1\" height=\"100%\">");
		out.println("   <table height=\"100%\">");
		out.println("    <tr>");
		out.println("     <td valign=\"top\" height=\"1\">");
        out.println(viewButton);

		out.println("     </td>");
		out.println("    </tr>");
		out.println("   </table>");
		out.println("  </td>");

		out.println("  <td>");
		out.println("   &nbsp;");
		out.println("  </td>");

		out.println(" </tr>");
		out.println("</table>");

        // Statement range inputs appear only when a range was requested.
        if (getPropertyInt("stmtRange",0)>0)
        {
            out.println("<p>");
            renderStatementRangeEntries(out);
        }

	}

	/**
	 * A new analysis shows the assets resolved from the request properties, while an existing one
	 * shows the wizard's selected assets for its project.
	 */
	protected void renderSelectedList(PrintWriter out)
    {
		DmhViewSelectList list = null;

		if (getProjId() == 0)
        {
			list = getSpecifiedAssetsList();
        }
		else
        {
			list = getSelectedAssetsList();
        }

		list.setId("Assets");

            list.setSize(5);
            list.setCSSClass("picklist");


        out.println(list);

    }






    /**
     * Checks stop adding errors once one is set in most steps, so the user usually sees the first
     * problem found.
     */
    public void validate()
	{


		// here we need to feed our error message string based on any number of
		// conditions...that will be presented to the user upon the submit that
		// requires validation


		String badChars = "";



		if (getName()!=null && !getName().equals(""))
		{
			// A blank or null name is an error; longer than 64 characters is another error.
			if (getName().length()>64)
			{
				setErrorMessage(MsgMgr.dmh5128e());
			}
			else
			{
				String name=getName();
				for (int i=0; i<name.length() && !hasErrorMessage(); i++)
				{
					char aChar=name.charAt(i);
					if (badChars.indexOf(aChar)>-1)
					{
						setErrorMessage(MsgMgr.dmh5125e(String.valueOf(aChar),String.valueOf(i+1)));

					}
				}
			}
		}
		else
		{
			setErrorMessage(MsgMgr.dmh5124e());
		}

		//check name for double byte consistent with database column size
		try
		{
			// Unlike the character count above, this check runs even if an error is already set,
			// and its encoding comes from Common.Database.encoding with UTF-8 as the default; an
			// unsupported encoding is only logged, so validation goes on.
			if (StringUtils.needsTruncate
			   (getName(),
			    64,
			    ConfigMgr.get("Common.Database.encoding", "UTF-8")))
				setErrorMessage(MsgMgr.dmh5128e());
		} catch (java.io.UnsupportedEncodingException e)
		  {
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			fl.logErr(2, e);
		  }



		if (!hasErrorMessage())
		{
			if (getDescription()!=null && !getDescription().equals(""))
			{
				// The description follows the same pattern with a 256-character limit, and an
				// empty description is an error.
				if (getDescription().length()>256)
				{
					setErrorMessage(MsgMgr.dmh5129e());
				}
				else
				{
					String descr=getDescription();
					for (int i=0; i<descr.length() && !hasErrorMessage(); i++)
					{
						char aChar=descr.charAt(i);
						if (badChars.indexOf(aChar)>-1)
						{
							setErrorMessage(MsgMgr.dmh5125e(String.valueOf(aChar),String.valueOf(i+1)));
						}
					}
				}
			}
			else
			{
				setErrorMessage(MsgMgr.dmh5126e());
			}
		}

		try
		{
			if (StringUtils.needsTruncate
			   (getDescription(),
			    256,
			    ConfigMgr.get("Common.Database.encoding", "UTF-8")))
				setErrorMessage(MsgMgr.dmh5129e());
		} catch (java.io.UnsupportedEncodingException e)
		  {
			Logger fl = LoggerMgr.getLogger("ImpactAnalysisFrame");
			fl.logErr(2, e);
		  }


		/*
		** Check for entry within Statement Range values
		*/
		if (!hasErrorMessage() && getPropertyInt("stmtRange",0)>0)
		{
		    int stmtStart = getPropertyInt("iaStart",0);
		    int stmtEnd = getPropertyInt("iaEnd",0);

		    // Both bounds must be at least 1 and start must not pass end; e.g. start 10 with end 5
		    // fails, and all three cases share one message.
		    if(stmtStart < 1)
		    {
		        setErrorMessage(MsgMgr.dmh5374e());
		    }
		    else if(stmtEnd < 1)
		    {
		        setErrorMessage(MsgMgr.dmh5374e());
		    }
		    else if(stmtStart > stmtEnd)
		    {
		        setErrorMessage(MsgMgr.dmh5374e());
		    }
		}

		// analysis not created yet: warn if the name is already in use
		if (!hasErrorMessage() && getPropertyInt("created",0)==0)
        {
              if(DmhIAWizard.existsIAName(getName()))
			{
				setErrorMessage(MsgMgr.dmh5121w(DmhMessageText.getText("IABean_next"),getName()));
            }

        }










    }



}
