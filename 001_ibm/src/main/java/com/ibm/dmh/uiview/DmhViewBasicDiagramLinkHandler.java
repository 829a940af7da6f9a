package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentApplication;
import com.ibm.dmh.model.DmhComponentBatchJob;
import com.ibm.dmh.model.DmhComponentCicsGroup;
import com.ibm.dmh.model.DmhComponentMember;
import com.ibm.dmh.model.DmhComponentProgram;
import com.ibm.dmh.model.DmhComponentProject;
import com.ibm.dmh.model.DmhComponentType;
import com.ibm.dmh.model.DmhHTMLLinkHandler;
import com.ibm.dmh.model.DmhMetaComponentProject;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public class DmhViewBasicDiagramLinkHandler extends DmhHTMLLinkHandler {

	 
	static final String copyright = "Licensed Material - Property of IBM\n" +
	"5655-D92\n" +
	"(C) Copyright IBM Corp. 2000, 2001\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";
	 
	/**
	 * Default constructor.
	 */
	public DmhViewBasicDiagramLinkHandler() {
		super();
	}

	/**
	 * Returns the link text to display
	 * @return java.lang.String
	 */
	public java.lang.String getLinkText() {
		String text = super.getLinkText();
		if (text==null || text.equals("")){
			DmhURL url = new DmhURL(getURL());
			String diagram = url.getQueryItem("diagram");
			if ((getComponentTypeId()==DmhComponentType.ID_APPLICATION) && (diagram!=null) && (diagram.equals("2"))){
				text = DmhMessageText.getText("component_applshowflow");
			} else {				
				String type = getRealComponent().getType().getDescription(getRequest());
				text =  DmhMessageText.getText("component_basic_diagram_link", type);
			}
		}
		return text;
	}

	/**
	 * Prints out the page title to display
	 * @return java.lang.String
	 */
	public java.lang.String getPageTitle() {
		String text = "";
		String type = getRealComponent().getType().getDescription(getRequest());
		DmhURL url = new DmhURL(getURL());
		String diagram = url.getQueryItem("diagram");
		if ((getComponentTypeId()==DmhComponentType.ID_APPLICATION) && (diagram!=null) && (diagram.equals("2"))){
			text =  DmhMessageText.getText("component_appl_transaction_flow_diagram");
		} else {				
			// if we are in a project context createa different page
			if (DmhMetaComponentProject.isInProjectContext(getRequest())){
				text =  DmhMessageText.getText("componentProject_impactProjectTitle")+" ";
			}			
			text = text + DmhMessageText.getText("component_basic_diagram_title", type);
		}
		return text;
	}

	/**
	 * Gives you the real component to draw the diagram
	 * for.  Members that are programs or batch jobs map to
	 * their program or batch job.
	 */
	public DmhComponent getRealComponent() {
		DmhComponent result = getComponent();
		if (isMember()) {
			if (getMember().isProgram()) {
				result = getMember().getProgram();
			}else if (getMember().isBatchJob()){
				result = getMember().getBatchJob();
			}
		}
		return result;
	}

	/**
	 * Returns true if this component is an application component.
	 */
	public boolean isApplication() {
		boolean result = false;
		if (getComponent().getType() == DmhComponentType.APPLICATION) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns true if this component is a CICS group component.
	 */
	public boolean isCICSGroup() {
		boolean result = false;
		if (getComponent().getType() == DmhComponentType.CICS_GROUP) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns true if this component is a member component.
	 */
	public boolean isMember() {
		boolean result = false;
		if (getComponent().getType() == DmhComponentType.MEMBER) {
			result = true;
		}
		// do the other types that use members together in single diagram 
		else if (
			getComponent().getType() == DmhComponentType.PROGRAM
			|| getComponent().getType() == DmhComponentType.BATCH_JOB) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the member of the supplied component if it is
	 * a DmhComponentMember, or a DmhComponentProgram
	 * or a batch job that references one, otherwise null.
	 * return DmhComponentMember calling component
	 */
	public DmhComponentMember getMember() {
		DmhComponentMember member = null;
		if (getComponent() instanceof DmhComponentMember) {
			member = (DmhComponentMember) getComponent();
		}
		else if (getComponent() instanceof DmhComponentProgram) {
			DmhComponentProgram cu = (DmhComponentProgram) getComponent();
			member = cu.getMember();
		}
		else if (getComponent() instanceof DmhComponentBatchJob) {
			DmhComponentBatchJob bj = (DmhComponentBatchJob) getComponent();
			member = bj.getMember();
		}
		return member;
	}
	
	/**
	 * Lists whether the image is available for the
	 * component passed.
	 */

	 	
	public boolean isAvailable() {
		boolean isAvailable = false;
		
		if (isApplication()) {
	 		int adRmCmpnt = getRequest().getUrlParameterInt("adRmCmpnt");
			if (adRmCmpnt == 0) {
				DmhComponentApplication appl = (DmhComponentApplication)getComponent();
				// apply additional checks, otherwise ignore!
				if (getLinkTypeId()==10007){
					if (appl.getBatchJobCount()>0 || appl.getTransactionCount()>0) isAvailable = true;					
				} 
				else if (getLinkTypeId()==10008){
					if (appl.getTransactionCount()>0) isAvailable = true;
				} else isAvailable = true;				
			}
		}			
		
		else if (isCICSGroup()) {
			DmhComponentCicsGroup group = (DmhComponentCicsGroup)getComponent();
			if (group.getTransactionCount()>0) isAvailable = true;
		}
		
		else if (isMember() == false) {
			// if we are not a member, the diagram is always available
			isAvailable = true;
		}
		else if (getMember().isBatchJob()){
			isAvailable = true;
		}
		
		else {
			// we are a member, make sure that we have
			// programs before we can ask for them
			if (getMember().isProgram()) {
				DmhComponentMember member = getMember();
				// we handle both COBOL and PL/I
				if (member.getLanguageCd().trim().equals("COB")
					|| member.getLanguageCd().trim().equals("PLI")) {
						isAvailable = true;
				}
			}
		}
		return isAvailable;
	}

	/**
	 * Renders the component header and the diagram into the stream.
	 */
	public void renderPage(PrintWriter out) {
		// if we are in a project context show link
		boolean inProjectContext = DmhMetaComponentProject.isInProjectContext(getRequest());
		if (inProjectContext 
			&& getComponent() instanceof DmhComponentProject
			&& getComponent().getKey().toString().equals(DmhMetaComponentProject.getProjectContext(getRequest()).getKey().toString())) {
			// we are already in the project context!
			// do not show dup link.
			inProjectContext = false; 
		}

		String type = getRealComponent().getType().getDescription(getRequest());
		type = type + ":";
		out.println("<table border=\"0\">");
		out.print(" <tr><td class=\"column_heading\" style=\"padding: 2 1 2 1; height: auto;\">");
		out.print(type);
		out.println("</td>");
		out.println(" <td>&nbsp;</td>");
		out.print(" <td>");
		out.print(getRealComponent().getDetailsLink());
		out.println("</td>");
		out.println(" </tr>");
		if (inProjectContext) {
			String label = DmhMessageText.getText("componentProject_impactProjectHeader");
			DmhComponentProject project = DmhMetaComponentProject.getProjectContext(getRequest());
			String value = project.getDetailsLink();					
			
			out.print(" <tr><td align=\"right\" bgcolor=\"#CBE8DD\">");
			out.print("<strong>");
			out.print(label);
			out.print("</strong>");
			out.println("</td>");
			out.println(" <td>&nbsp;</td>");
			out.print(" <td>");
			out.print(value);
			out.println("</td>");
			out.println(" </tr>");
		}
		out.println("</table>");
	
		getComponent().renderDiagram(out);
	}
}
