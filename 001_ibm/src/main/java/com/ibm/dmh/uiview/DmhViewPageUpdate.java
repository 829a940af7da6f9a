package com.ibm.dmh.uiview;

import com.ibm.dmh.model.DmhComponent;
import com.ibm.dmh.model.DmhComponentApplication;
import com.ibm.dmh.model.DmhComponentKey;
import com.ibm.dmh.model.DmhModel;
import com.ibm.dmh.util.DmhMessageText;
import com.ibm.dmh.util.DmhRequest;
import com.ibm.dmh.util.DmhURL;

import java.io.PrintWriter;

public class DmhViewPageUpdate {

    // Fields
    DmhRequest dmhRequest=null;
    DmhComponent cmp=null;

    // Constants
    private static final int CREATE_INPUT_MODE = 1;
    private static final int VALIDATE_INPUT_MODE = 2;
    private static final int UPDATE_INPUT_MODE = 3;

    // Constructors
     public DmhViewPageUpdate() {
    }

    public DmhComponent getComponent(DmhRequest dmhRequest)
    {
        String ct = dmhRequest.getParameter("cmpntType");
        String key = dmhRequest.getParameter("key");
        return DmhModel.makeComponent(dmhRequest, new DmhComponentKey(key), ct);
    }

    public DmhRequest getRequest () {
        if( dmhRequest==null )
            dmhRequest = DmhRequest.currentRequest();
        return dmhRequest;
    }

    // Render the page title
    public void renderPageTitle(DmhRequest dmhRequest, PrintWriter out) {
       out.print("<h3>");
	     out.print(getPageTitle());
       out.println("</h3>");
    }

    // Return the page title
    public String getPageTitle() {
		return getComponent(getRequest()).getPageTitle();
    }

    // Return the window title
    public String getWindowTitle() {
    	return getPageTitle();
    }

    void renderHeaderRow(String name, String value,
                         DmhRequest dmhRequest, PrintWriter out) {
		out.println( "<tr>" );
		out.println( "<td nowrap STYLE=\"text-align:right\" bgcolor=#CBE8DD>&nbsp;" );
		out.println( name );
		out.println( "</td>" );
		out.println( "<td>" );
		out.println( value );
		out.println( "</td>" );
		out.println( "</tr>" );
    }

    // Render the update page header in two columns
	public void renderHeader(DmhRequest dmhRequest, PrintWriter out) {
		// Get component and header components
		DmhComponent cmp = getComponent(dmhRequest);
		String header[][] = cmp.getDetailsHeader();
		if( header.length > 0 ) {
			for( int i=0; i < header.length; i++ ) {
				if( header[i][0]!=null && header[i][1]!=null ) {
				  // Do not render a hidden header
            if (!isHiddenHeader(dmhRequest, cmp, header[i][0])) {
                renderHeaderRow(header[i][0], header[i][1], dmhRequest, out);
            }
				}
			}
		}
    }

		//----------------------------------------------------------------
    // Render the update application page
    //----------------------------------------------------------------
		public void renderBody(DmhRequest dmhRequest, PrintWriter out) {
      DmhComponent cmp = getComponent(dmhRequest);
      DmhComponentApplication existingApp = (DmhComponentApplication)cmp;
      String aURL = "";
      String app_name = "", long_name = "", description = "";
      // Set the URL for the form action (submit)
      aURL = dmhRequest.getDmhUrlBean().modifyUrlParm("",
                "mode=", String.valueOf(VALIDATE_INPUT_MODE));
      // Determine which portion to render - initial, error, and update
	  //----------------------------------------------------------------
	  // Initial mode:	Leave input fields empty
	  // Error mode:	Set input fields to URL parms
	  // Update mode:	Set input fields to component data
      int mode = dmhRequest.getUrlParameterInt("mode");
      
      boolean isDistributed = false;
      DmhURL cancelURL = null;
      cancelURL = new DmhURL(existingApp.getDetailsUrl());
      
      //----------------------------------------------------------------
      // Display mode
      //----------------------------------------------------------------
      switch (mode) {
          case VALIDATE_INPUT_MODE:
          	// Render error page information
          	app_name = dmhRequest.getUrlParameterString("app_name");
      		long_name = dmhRequest.getUrlParameterString("long_name");
      		description = dmhRequest.getUrlParameterString("description");
          	break;
          case UPDATE_INPUT_MODE:
          	// Render component information
          	app_name = cmp.getName();
      		long_name = existingApp.getLong_name();
      		description = existingApp.getDescription();
      		isDistributed = existingApp.getCreateToolId() == DmhModel.DISTRIBUTED_ASSETS_TOOL_ID;
      		break;
          default:
            break;
      }

  	  out.print("<form name=\"updateapplication\" method=\"post\" action=\"");
  	  out.println(aURL + "\">");

  	  out.println("<table>");
  	  
	  // Application Short Name Input Row
      out.println("<tr><td><label for=\"app_name\">");
      out.println(DmhMessageText.getText("component_applicationname"));
      out.println("</label></td></tr>");
	  if (mode == VALIDATE_INPUT_MODE) {
		renderErrorMsg(dmhRequest, out, CREATE_INPUT_MODE);
	  }
      out.println("<tr><td>");
	  // exclude space
	  String noBlanks = "&& event.keyCode != 32 /* space == 32 */";
	  
	  // Disable modification of application short name if the application is distributed
	  String onKeyPress = isDistributed ? "" : " onKeyPress=\"return keyToUpperCase(this, event) " + noBlanks + "\"";
	  String readonly = isDistributed ? " DISABLED" : "";
	  
      out.print("<input type=\"text\" id=\"app_name\" name=\"app_name\""+readonly+onKeyPress+" size=\"48\" maxlength=\"64\" value=\"");
      out.println(toSafeValue(app_name) + "\">");
      out.println("</td></tr>");

      // Full Name Input Row
      out.println("<tr><td><label for=\"long_name\">");
      out.println(DmhMessageText.getText("component_fullname"));
      out.println("</label></td></tr>");
	  if (mode == VALIDATE_INPUT_MODE) {
		renderErrorMsg(dmhRequest, out, CREATE_INPUT_MODE + 1);
	  }
      out.println("<tr><td>");
      out.print("<input type=\"text\" id=\"long_name\" name=\"long_name\" size=48 maxlength=254 value=\"");
      out.println(toSafeValue(long_name) + "\">");
      out.println("</td></tr>");

      // Description Input Row
      out.println("<tr><td><label for=\"description\">");
      out.println(DmhMessageText.getText("component_description"));
      out.println("</label></td></tr>");
      out.println("<tr><td>");
      out.print("<textarea id=\"description\" name=\"description\" rows=\"6\" cols=\"48\">");
	  out.print(toSafeValue(description));
      out.println("</textarea>");
      out.println("</td></tr>");

      out.println("<tr><td>");
      out.println("<br>");
      // Render the update button
	  out.print("<input class=\"button\" type=\"submit\" value=\"");
	  out.println(DmhMessageText.getText("component_updateapplication") + "\">");
	  // Render the reset button
	  out.print("<input class=\"button\" type=\"reset\" value=\"");
	  out.println(DmhMessageText.getText("component_reset") + "\">");
	  // Render the cancel button
	  out.print("<input class=\"button\" type=\"button\" onClick=\"document.location.replace(\'" + DmhView.toXMLSafeString(cancelURL.toString()) + "\');\" value=\"");
	  out.println(DmhMessageText.getText("wizard_cancel") + "\">");
	  out.println("</td></tr>");

      out.println("</table>");
      out.println("</form>");
    }

    // Escapes a value for HTML output, rendering null as empty
    private static String toSafeValue(String value) {
        return value == null ? "" : DmhView.toXMLSafeString(value);
    }

    //----------------------------------------------------------------
	// Function to render error message
	//----------------------------------------------------------------
	private void renderErrorMsg(DmhRequest dmhRequest, PrintWriter out, int field) {
		String msgText = "";
		// Get the error message for the field
		switch (field) {
			case CREATE_INPUT_MODE:
				msgText = dmhRequest.getParameter("applicationUpdateApplNameErrorMsg");
				// Reset the create application error messages
				dmhRequest.setParameter("applicationCreateShortNameErrorMsg", (String)null);
				break;
			case CREATE_INPUT_MODE + 1:
				msgText = dmhRequest.getParameter("applicationUpdateFullNameErrorMsg");
				// Reset the create application error messages
				dmhRequest.setParameter("applicationCreateNameErrorMsg", (String)null);
				break;
		}
	  // Render if the error message text is not blank
      if (msgText != null && !msgText.equals("")) {
	  	out.println("<tr><td><font color=\"red\">");
		out.println(msgText);
	  	out.println("</font></td></tr>");
	  }
	}

   private boolean isHiddenHeader(DmhRequest dmhRequest, DmhComponent cmp, String header) {
       boolean result = false;
       // Only application headers are hidden
       if (cmp instanceof DmhComponentApplication) {
           // Application name and description
           if (header.equals(DmhMessageText.getText(
               "component_colon", cmp.getType().getDescription(dmhRequest).trim()))) {
               result = true;
           } else if (header.equals(DmhMessageText.getText("component_app_longname"))) {
              result = true;
           } else if (header.equals(DmhMessageText.getText("component_description"))) {
               result = true;
           }
       }

       return result;
   }

}
