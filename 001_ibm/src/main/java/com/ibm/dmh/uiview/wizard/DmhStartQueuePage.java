package com.ibm.dmh.uiview.wizard;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.dmh.model.DmhResultSetArray;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaMessage;
import com.ibm.dmh.scanning.ScanningMgr;
import com.ibm.dmh.uiview.DmhView;
import com.ibm.dmh.uiview.DmhViewCheckbox;
import com.ibm.dmh.uiview.DmhViewSelectList;
import com.ibm.dmh.util.DmhException;
import com.ibm.dmh.util.DmhLog;
import com.ibm.dmh.util.DmhMVSConfig;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhString;
import com.ibm.wsaa.util.StringUtils;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wizard page to collect data for the <B>Start Queue</B> wizard page.
 * The UI collects the start queue, stop queue, debug mode, and
 * depending on the post processing platform, JCL and whether to save it.
 * 
 * @see DmhInventoryWizardPage
 */
class DmhStartQueuePage extends DmhInventoryWizardPage 
{
	//=======================
	static final String copyright = "Licensed Material - Property of Example Corp.";
	//=======================
	public static final String ID = "start";
	
	String currentPostProcessing = null;
	boolean defaultJCL = true;
	List jcl = null;

	/**
	 * Constructs a DmhStartQueuePage object.
	 * @param wizard the wizard associated with this page
	 */
	DmhStartQueuePage(DmhWizard wizard)
	{
		super(wizard);
		this.setPageSize(780, 660);
		// Writes the current value back, so a missing saveJOBCard property becomes an explicit
		// "1".
		this.setSaveJOBCard(isSaveJOBCard());
	}

	public void addPropertyNames(Set props)
	{
		// Add the attribute names handled by this page
		props.add("JCLCards");
		props.add("saveJOBCard");
	}

	/**
	 * Get the current post processing queue job name and queue time.
	 * 
	 * @return a message describing post processing
	 */
	protected String getCurrentPostProcessing()
	{
		// Loaded once per page object. An empty string means the lookup ran and found no queued
		// job, which keeps the query from running again.
		if (this.currentPostProcessing == null)
		{
			this.currentPostProcessing = "";
			DmhResultSet rs = null;
			
			try
			{
				// Get the queued JobName and timestamp
				String sql = "SELECT sys_int_attr, sys_char_attr, update_timestamp " +
                             "FROM $(SCHEMA).dmh_system_attr " +
                             "WHERE sys_attr_id = 110 AND sys_int_attr = 1";
                             
				rs = DmhDatabase.executeQuery(sql);
				
				if (rs.next()) 
				{
					String queueJobName = rs.getString("sys_char_attr");
					String queueTime = rs.getString("update_timestamp");
					// Only the first matching row is reported.
					this.currentPostProcessing = MsgMgr.dmh5168i(queueJobName,queueTime).toString();
				}
			}
			finally
			{
				// Release the resources associated with the ResultSet object
				if (rs != null)
					rs.close();
			}
		}
		return this.currentPostProcessing;
	}

	/**
	 * Gets a DMH host property value for the specified property name.
	 */
	protected String getHostProperty(String varName)
	{
		return getHostProperty(varName, null);
	}

	/**
	 * Gets a DMH host property value for the specified property name,
	 * or the default value if it is not set.
	 */
	protected String getHostProperty(String varName, String defaultValue)
	{
		return DmhMVSConfig.get(varName, defaultValue);
	}

	/** Overridden to return the unique page ID */
	public String getID()
	{
		return ID;
	}

	/**
	 * Gets the JCL cards (attribute types 74 to 77) saved for the current user.
	 * If none are saved, the cards come from the host properties, or a
	 * default JOB card is built. The list is padded to at least 4 cards.
	 * 
	 * @return list of JCL card strings
	 */
	protected List getJCL()
	{
		// Built once and cached. defaultJCL stays true unless a saved card has non-blank text.
		if (this.jcl == null)
		{
			this.jcl = new ArrayList();
			
			// Get the user specific JCL card(s).
			String sql = "SELECT attr_type_id, attr_char_value " +
	                     "FROM $(SCHEMA).dmh_user_char_attr " +
			             "WHERE ucase(user_id) = ucase(SUBSTR(USER, 1, 8)) " +
	                     "AND attr_type_id IN (74, 75, 76, 77) " +
			             "ORDER BY attr_type_id";
			
			// Combine up to 4 cards into JCL variable
			DmhResultSet rs = null;
			
			try
			{
				rs = DmhDatabase.executeQuery(sql);
				
				while (rs.next()) 
				{
					String line = rs.getString("attr_char_value");
					this.jcl.add(line);
					if (line.trim().length() > 0)
						this.defaultJCL = false;
				}
			}
			finally
			{
				// Release the resources associated with the ResultSet object
				if (rs != null)
					rs.close();
			}
			
			if (this.defaultJCL)
			{
				// No user JCL card(s) exists.
				// Use cards from properties.
				for (int i = 1; i <= 4; i++) 
				{
					String card = this.getHostProperty("Common.MVS.jobCard" + i);
					if (card != null)
						this.jcl.add(card);
				}
				
				if (this.jcl.size() == 0) 
				{
					// Default prop not set. Make sure something exists.
					this.jcl.add("//" + this.getRequest().getUserId().toUpperCase() + " JOB ,'WSAA',");
					this.jcl.add("//      NOTIFY=" + this.getRequest().getUserId().toUpperCase());
				}
			}
			
			while (this.jcl.size() < 4)
				this.jcl.add("//*");
		}
		return this.jcl;
	}

	/**
	 * Gets the JCL cards from the wizard property.
	 */
	protected List getJCLCards()
	{
		List cards = new ArrayList();
		
		if (this.getRequest().isPostProcessingOnMVS())
		{
			String jcl = this.getProperty("JCLCards");
			try 
			{
				StringReader reader = new StringReader(jcl);
				BufferedReader br = new BufferedReader(reader);
				String line = br.readLine();
				int num = 0;
				while (line != null) 
				{
					// Lines are trimmed and blank ones dropped, so card positions count only
					// non-blank lines.
					line = line.trim();
					num++;
					if (line.length() > 0)
						cards.add(line);
					line = br.readLine();
				}
				reader.close();
			}
			catch (Throwable t) 
			{
				throw new DmhException(t);
			}
		}
		return cards;
	}

	/**
	 * Gets the JCL cards as a single newline-separated string.
	 */
	protected String getJCLString()
	{
		StringBuffer jcl =  new StringBuffer();
		Iterator i = this.getJCL().iterator();
		while (i.hasNext())
		{
			String line = (String)i.next();
			if (jcl.length() > 0)
				jcl.append("\n");
			jcl.append(line);
		}
		
		// Replace USER with current user id.
		String result = DmhString.replace(jcl.toString(), "$(USER)", this.getRequest().getUserId().toUpperCase());
		
		return result;
	}

	/**
	 * Stays on the current page if direction is NEXT; otherwise defers
	 * to the parent.
	 * 
	 * @param direction
	 *           Specifies direction as NEXT or BACK.
	 * @return page ID of next page
	 */
	protected String getNextPageId(String direction)
	{
		// By default, process each wizard button in the standard way
		String result = super.getNextPageId(direction);
		
		// Handle the NEXT button ... never should get it
		if (direction.equals("NEXT"))
			result = this.getCurrentPageId();
		
		return result;
	}

	/**
	 * @return true if the back button should be shown into the page
	 *         navigation.
	 */
	protected boolean hasBackButton()
	{
		// Back and Next are hidden, so Finish is the only way to leave this page.
		return false;
	}

	/**
	 * @return true if the finish button should be shown into the page
	 *         navigation.
	 */
	protected boolean hasFinishButton()
	{
		return true;
	}

	/**
	 * @return true if the next button should be shown into the page
	 *         navigation.
	 */
	protected boolean hasNextButton()
	{
		return false;
	}

	protected boolean isDefaultJCL()
	{
		// Called for its side effect, since defaultJCL is set only while the JCL is loaded.
		this.getJCL();
		return this.defaultJCL;
	}

	/** Returns true if the Save checkbox is checked */
	boolean isSaveJOBCard()
	{
		// A missing property counts as checked.
		return (this.getPropertyInt("saveJOBCard", 1) == 1);
	}

	/**
	 * Starts the queue based on the parameter values passed.
	 */
	protected void process()
	{
		List cards = this.getJCLCards();
		while (cards.size() < 4)
			cards.add("//*");
		
		// Copy JCL cards in as is:
		StringBuffer jclCards =  new StringBuffer();
		for (int i = 0; i < cards.size(); i++)
		{
			String card = (String)cards.get(i);
			if (jclCards.length() > 0)
				jclCards.append("\n");
			jclCards.append(card);
			
			// First card is 74, second is 75.
			int attr_id = 74 + i;
			if (this.isSaveJOBCard())
			{
				// Save this card.
				this.setJCL(attr_id,card);
			}
		}
		// Stores the padded, newline-joined cards back into the property.
		this.setProperty("JCLCards",jclCards.toString());
		
		int debugQ = this.getPropertyInt("debugQ",0);
		int startQ = this.getPropertyInt("startQ",0);
		int stopQ = this.getPropertyInt("stopQ",0);
		
		// Request parms for the submitted job.
		this.getRequest().setParameter("D",String.valueOf(debugQ));
		this.getRequest().setParameter("S",String.valueOf(startQ));
		this.getRequest().setParameter("Q",String.valueOf(stopQ));
		
		String jcl = jclCards.toString();
		
		// The confirmation message is set only when the submit reports success.
		if (ScanningMgr.submitJob(jcl,this.getRequest()))
		{
			this.setTransientMessage(MsgMgr.dmh5169i());
		}
	}

	/** Renders the JavaScript used for this page. */
	protected void renderJavaScript(PrintWriter out)
	{
		super.renderJavaScript(out);
		out.println("<SCRIPT language=\"JavaScript\">");
		out.println("// Look at the start and stop queue values and ensure");
		out.println("// that they make sense, making correction if needed.");
		out.println("function validateStartStopQ(list) {");
		out.println("  var startList = document.getElementById(\"startQ\");");
		out.println("  var stopList = document.getElementById(\"stopQ\");");
		out.println("  if (list == startList) {");
		// Keeps the start index at or below the stop index by moving the other list to the same
		// index. For example, picking start index 3 while stop is at 1 moves stop to 3.
		out.println("     if (startList.selectedIndex > stopList.selectedIndex)");
		out.println("       stopList.options[startList.selectedIndex].selected = true;");
		out.println("  }");
		out.println("  else");
		out.println("  if (list == stopList) {");
		out.println("     if (startList.selectedIndex > stopList.selectedIndex)");
		out.println("       startList.options[stopList.selectedIndex].selected = true;");
		out.println("  }");
		out.println("  return false;");
		out.println("}");
		out.println("</SCRIPT>");
	}

	/**
	 * Renders the content area of the page.
	 * @param out PrintWriter to which the page renders
	 */
	protected void renderPage(PrintWriter out)
	{
		// Rows are ordered by queue_run_order and both lists get the same options in the same
		// order, so a list index stands for run order. The validateStartStopQ script compares
		// selectedIndex values and depends on this.
		DmhResultSetArray rsa = DmhResultSetArray.create("SELECT queue_type_id, " +
		                                                        "queue_run_order, " +
		                                                        "description " +
		                                     "FROM ${tschema}.dmh_queue_type " +
		                                     "WHERE processing_type_cd <> 'D' " +
		                                     "ORDER BY queue_run_order");
		
		DmhViewSelectList startQ = new DmhViewSelectList("startQ");
		startQ.setLabel(DmhMessageText.getText("inventoryBean_startq_start_id"));
		startQ.setAutoLabel(true);
		startQ.setOnChange("validateStartStopQ(this);");
		
		DmhViewSelectList stopQ = new DmhViewSelectList("stopQ");
		stopQ.setLabel(DmhMessageText.getText("inventoryBean_startq_stop_id"));
		stopQ.setAutoLabel(true);
		stopQ.setOnChange("validateStartStopQ(this);");

		String qtFirst = null;
		String qtLast = null;
		
		while (rsa.next())
		{
			String qt = String.valueOf(rsa.getInt("queue_type_id"));
			String.valueOf(rsa.getInt("queue_run_order"));
			String desc = rsa.getString("description");
			
			startQ.addTextAndValue(desc,qt);
			stopQ.addTextAndValue(desc,qt);
			if (qtFirst == null)
				qtFirst = qt;
			qtLast = qt;
		}
		
		String startQSel = this.getProperty("startQ");
		// With no saved selection, the range defaults to the whole list: start at the first queue
		// in run order, stop at the last.
		if (StringUtils.isEmpty(startQSel))
			startQSel = qtFirst;
		
		String stopQSel = this.getProperty("stopQ");
		if (StringUtils.isEmpty(stopQSel))
			stopQSel = qtLast;
		
		startQ.setSelectedValue(startQSel);
		stopQ.setSelectedValue(stopQSel);
		
		StringBuffer controls = new StringBuffer();
		controls.append("<p>");
		controls.append(startQ.toString());
		controls.append(stopQ.toString());
		
		int debugQ = this.getPropertyInt("debugQ",0);
		DmhViewCheckbox cbDebug = new DmhViewCheckbox("debugQ");
		cbDebug.setChecked(debugQ != 0);
		// A checked box submits "1". An unchecked one submits nothing, so debugQ falls back to 0.
		cbDebug.setValue("1"); 
		cbDebug.setLabel(DmhMessageText.getText("inventoryBean_enable_debug_mode"));
		
		controls.append("<br>");
		controls.append(cbDebug.toString());

		if (this.getRequest().isPostProcessingOnMVS())
		{
			//=== JOB card text area
			String label = DmhMessageText.getText("inventoryBean_startq_update_job_card");
			out.print("<label for=\"JCLCards\" class=\"wiz_input_text\">");
			out.print(label);
			out.println("</label>");
			out.println("<p class=\"wiz_input_text\">");
			String jcl = this.getProperty("JCLCards");
			// An empty property falls back to the saved or default cards.
			if (jcl.length() == 0)
				jcl = this.getJCLString();
			// Escaped before being placed in the textarea so that card text cannot break the
			// markup.
			jcl = DmhView.toXMLSafeString(jcl);
			out.println("<textarea class=\"textarea\" style=\"font-family: Courier; font-size: 12px;\" onKeyPress=\"return keyToUpperCase(this, event);\" wrap=\"off\" rows=\"4\" id=\"JCLCards\" name=\"JCLCards\" cols=\"72\">" + 
			            jcl +
			            "</textarea>");
			out.println("<br>");

			// Checkbox to control saving of Job card.
			DmhViewCheckbox save = new DmhViewCheckbox("saveJOBCardCB");
			save.setId(save.getName());
			// Copies the box state into S_saveJOBCard as '1' or '0'. An unchecked HTML checkbox
			// submits no value, so this keeps an explicit 0 for unchecked.
			save.setOnClick("var field=document.forms[0].S_saveJOBCard; if (this.checked) field.value='1'; else field.value='0';");
			save.setChecked(this.isSaveJOBCard());
			save.setValue("1");
			save.setLabel(DmhMessageText.getText("inventoryBean_startq_save_job_card"));
			
			out.println(save);
			out.print("&nbsp;");

			out.println(controls);
			out.println("<br>");
		}
		else
		{
			out.println(controls);
			out.println("<br>");
		}
		
		// An empty string means no queued post-processing job was found.
		if (this.getCurrentPostProcessing().length() > 0)
		{
			out.print("<br>");
			out.print("<label class=\"wiz_input_text\">");
			out.print(this.getCurrentPostProcessing());
			out.println("</label>");
		}

		String url = this.getRequest().getDmhUrlBean().renderServletUrl("DmhAlQueryServlet?SQL=DetailView&Name=AnalysisQueueInfo");
		String text = DmhMessageText.getText("menuBean_menu_queued_requests");
		String link = DmhView.makeLink(this.getRequest(),url,text,"_blank");
		
		String instructions = null;
		if (this.getRequest().isPostProcessingOnMVS())
		{
			instructions = DmhMessageText.getText("inventoryBean_startq_instructions_mvs",link);
		}
		else
		{
			// Anything not on MVS is handled as Windows.
			instructions = DmhMessageText.getText("inventoryBean_startq_instructions_win",link);
		}
		
		out.print("<p class=\"wiz_input_text\">");
		out.print(instructions);
		out.println("</p>");
	}

	/** Replaces the variable, with or without a trailing period, with the value specified. */
	protected String replaceVar(String str, String from, String to)
	{
		// The form with the trailing period is replaced first. With from "&U" and to "JOE", "&U.X"
		// becomes "JOEX"; doing the bare form first would leave "JOE.X".
		str = DmhString.replace(str,from + ".",to);
		str = DmhString.replace(str,from,to);
		return str;
	}

	/**
	 * Replaces the specified JCL card under the specified index (id).
	 * Each card may be 1,2,3, or 4, making the id 74,75,76 or 77,
	 * respectively.
	 */
	protected void setJCL(int id, String line)
	{
		// Delete and insert the user-specific card.
		String sql = null;
		Object[] parms = null;
		try
		{
			// Delete then insert leaves one row per user and attribute id. Both steps are
			// committed together or rolled back together.
			parms = new Object[] {new Integer(id)};
			sql = "DELETE FROM $(SCHEMA).dmh_user_char_attr " +
				        "WHERE ucase(user_id) = ucase(SUBSTR(USER, 1, 8)) " +
		                "AND attr_type_id = ?";
			DmhDatabase.executeReusableUpdate(sql,parms);
			
			parms = new Object[] {new Integer(id), line};
			sql = "INSERT INTO $(SCHEMA).dmh_user_char_attr(user_id, attr_type_id, attr_char_value) " +
	              "VALUES(SUBSTR(USER, 1, 8), ?, ?)";
			DmhDatabase.executeReusableUpdate(sql,parms);
			
			DmhDatabase.commit();
		}
		catch (DmhException e)
		{
			// Every DmhException is absorbed here. Only those wrapping an SQLException are logged,
			// together with the last statement tried.
			DmhDatabase.rollback();
			if (e.getSourceException() instanceof SQLException) 
			{
				SQLException sqlExc = (SQLException)e.getSourceException();
				int sqlCode = sqlExc.getErrorCode();
				String sqlState = sqlExc.getSQLState();
				DmhLog.writeAlways("Inserting JCL cards.  SQL=" + sql);
				DmhLog.writeAlways("SQLCODE=" + sqlCode + " SQLSTATE=" + sqlState,e);
			}
		}
	}

	/** Sets the saveJOBCard option to true or false. */
	void setSaveJOBCard(boolean b)
	{
		this.setProperty("saveJOBCard", b ? "1" : "0");
	}

	/**
	 * Validates the parameters specified for this page.
	 */
	public void validate()
	{
		WsaaMessage error = null;
		
		// Only check JCL cards if post processing runs on MVS.
		try
		{
			if (this.getRequest().isPostProcessingOnMVS())
			{
				List cards = this.getJCLCards();
				// At least one non-blank card is required.
				if (cards.size() == 0)
					error = MsgMgr.dmh5167e();
				
				if (error == null)
				{
					Iterator i = cards.iterator();
					int num = 0;
					while (i.hasNext() && (error == null))
					{
						String line = (String)i.next();
						// num is the 1-based position among non-blank cards, not the raw line in
						// the text area.
						num++;
						// Cards are limited to 80 columns.
						if (line.length() > 80)
						{
							Integer val = new Integer(num);
							error = MsgMgr.dmh5166e(val.toString());
						}
						else
						{
							if (line.startsWith("//"))
							{
								// ok
							}
							else
								if (line.startsWith("/*"))
								{
									// Don't check because the line appears
									// it may be a comment card.
								}
								else
								{
									// it must be an error.
									Integer val = new Integer(num);
									error = MsgMgr.dmh5165e(val.toString());
								}
						}
					}
					// The check for more than 4 cards runs only after every card has passed the
					// per-line checks.
					if (error == null && cards.size() > 4)
					{
						// Warn that too many cards were added.
						error = MsgMgr.dmh5171e();
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Any failure while checking the cards is rethrown wrapped with this context.
			throw new DmhException("Reading JCL lines for Start page",e);
		}

		if (error != null)
			this.setErrorMessage(error);
	}
}
