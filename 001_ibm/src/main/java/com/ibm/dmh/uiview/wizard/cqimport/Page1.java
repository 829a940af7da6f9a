/*
 * Renders and checks the first page of the custom query import wizard, where the user chooses
 * between a local file and a URL with optional credentials as the source of the query XML.
 * renderPage draws both choices and a small script that switches which fields are active, and
 * validate, run on submit, obtains the XML and checks that it parses into at least one query. For
 * a URL the fetched text is written back into the XmlLocal property, so Page2 reads the XML from
 * that one property whichever source was chosen. getUrlContents and WsaaAuthenticator do the
 * download and supply the credentials.
 */
package com.ibm.dmh.uiview.wizard.cqimport;

import com.ibm.dmh.cq.Cq;
import com.ibm.dmh.cq.CqMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.dmh.msg.WsaaException;
import com.ibm.dmh.uiview.wizard.DmhWizard;
import com.ibm.dmh.uiview.wizard.DmhWizardPage;
import com.ibm.wsaa.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

class Page1 extends DmhWizardPage
{
	/*===============================================
	 *
	 *  Internationalized messages
	 *
	 *==============================================*/
	private static String i18n_Instructions;
	private static String i18n_Title;
	private static String i18n_Local_path;
	private static String i18n_URL;
	private static String i18n_Website_authentication;
    private static String i18n_Userid;
    private static String i18n_Password;
	/**
	 * Loads the page labels once per class; a missing bundle or key prints a stack trace and
	 * leaves that label and every later one null, but the class still loads.
	 */
	static
	{
    	try
    	{
    		ResourceBundle rb = ResourceBundle.getBundle("com.ibm.dmh.uiview.wizard.cqimport.Page1");
    		i18n_Instructions = rb.getString("Instructions");
    		i18n_Title = rb.getString("Title");
    		i18n_Local_path = rb.getString("Local_path");
    		i18n_URL = rb.getString("URL");
    		i18n_Website_authentication = rb.getString("Website_authentication");
    		i18n_Userid = rb.getString("Userid");
    		i18n_Password = rb.getString("Password");
    	}
    	catch(MissingResourceException e)
    	{
    		e.printStackTrace();
    	} 
	}
	
	/*===============================================
	 *
	 *  Constants
	 *
	 *==============================================*/

    /** The ID of this wizard page. */
    public static final String ID = "Page1";

    /*===============================================
	 *
	 *  Constructors
	 *
	 *==============================================*/

    public Page1(DmhWizard wizPage)
    {
    	super(wizPage);
    	setPageSize(630,630);
    }

    /*==============================
	 *
	 *  Methods
	 *
	 *=============================*/

    /**
     * Adds the wizard's property names to the given set.
     */
    public void addPropertyNames(Set propNames)
    {
    	// Both pages register the same six names through Wiz, so the property set does not depend
    	// on which page adds them.
    	Wiz.setPropertyNames(propNames);
    }

    /**
     * Gets the ID of this page.
     */
    public String getID()
    {
        return ID;
    }

    /**
     * Gets the instructions for this page.
     */
    public String getInstructions()
    {
        return i18n_Instructions;
    }

    /**
     * Gets the title text for the wizard page.
     */
    public String getTitle()
    {
        return i18n_Title;
    }

    /**
     * Render the page.
     */
    protected void renderPage(PrintWriter out)
    {
    	// Local input is the selected mode unless the stored XmlInputType equals "XmlUrl" exactly.
    	boolean isXmlUrlEnabled = StringUtils.getString(getProperty("XmlInputType"),"").equals("XmlUrl");
    	boolean isXmlLocalEnabled = !isXmlUrlEnabled;

    	// The script disables the fields of the unchosen source and restyles them read-only;
    	// browsers do not submit disabled fields, so only the chosen source's values reach the
    	// server.
    	out.println("<script>");
    	out.println("	function enableField(fieldName) {");

    	out.println("		var local1 = document.forms[0].XmlLocal;");
    	out.println("		var remote1 = document.forms[0].XmlUrl;");
    	out.println("		var remote2 = document.forms[0].UrlUser;");
    	out.println("		var remote3 = document.forms[0].UrlPassword;");

    	out.println("		if (fieldName == 'XmlLocal') {");

    	out.println("			local1.disabled=false;");
    	out.println("			remote1.disabled=true;");
    	out.println("			remote2.disabled=true;");
    	out.println("			remote3.disabled=true;");

    	out.println("			local1.className='textfield';");
    	out.println("			remote1.className='textfield_readonly';");
    	out.println("			remote2.className='textfield_readonly';");
    	out.println("			remote3.className='textfield_readonly';");

    	out.println("		} else if (fieldName == 'XmlUrl') {");

    	out.println("			local1.disabled=true;");
    	out.println("			remote1.disabled=false;");
    	out.println("			remote2.disabled=false;");
    	out.println("			remote3.disabled=false;");

    	out.println("			local1.className='textfield_readonly';");
    	out.println("			remote1.className='textfield';");
    	out.println("			remote2.className='textfield';");
    	out.println("			remote3.className='textfield';");

    	out.println("		}");
    	out.println("	}");
    	out.println("</script>");

    	// Input choice one - local file
    	out.println("	<p>");
    	// The server-side state mirrors the script, so a first render or a re-render after a
    	// failed validation shows the same enabled fields that clicking the radio button would.
    	out.println("		 <input type='radio' name='XmlInputType' onclick='enableField(\"XmlLocal\")' " + (isXmlLocalEnabled ? "checked" : "") + " value='XmlLocal'/>");
    	out.println("		 " + getLabelTag("XmlLocal", i18n_Local_path) + ": <br>");
    	// The file input is always written with an empty value, since browsers do not let a page
    	// prefill a file field.
    	out.println("		 <input type='file' class='" + (isXmlLocalEnabled ? "textfield" : "textfield_readonly")  + "' id='XmlLocal' name='XmlLocal' size='40' value=\"\" " + (isXmlLocalEnabled ? "" : "disabled") + ">");
    	out.println("	</p>");

    	// Input choice two - URL
    	out.println("	<p>");
    	out.println("		 <input type='radio' name='XmlInputType' onclick='enableField(\"XmlUrl\")' " + (isXmlUrlEnabled ? "checked" : "") + " value='XmlUrl'/>");
    	out.println("		 " + getLabelTag("XmlUrl", i18n_URL) + ": <br>");
    	// Stored values pass through escapeAttr so a quote or angle bracket in them cannot end the
    	// attribute early.
    	out.println("		 <input type='text' class='" + (isXmlUrlEnabled ? "textfield" : "textfield_readonly")  + "' id='XmlUrl' name='XmlUrl' size='40' value=\"" + escapeAttr(getProperty("XmlUrl")) + "\" " + (isXmlUrlEnabled ? "" : "disabled") + ">");
    	out.println("		 <br>");
    	out.println("		 " + i18n_Website_authentication + "<br>");
    	out.println("<table>");
    	out.println("<tr><td width='25%'>" + getLabelTag("UrlUser", i18n_Userid) + "</td><td width='75%'><input type='text' class='" + (isXmlUrlEnabled ? "textfield" : "textfield_readonly") + "' id='UrlUser' name='UrlUser' size='20' value=\"" + escapeAttr(getProperty("UrlUser")) + "\" " + (isXmlUrlEnabled ? "" : "disabled") + "></td></tr>");
    	out.println("<tr><td width='25%'>" + getLabelTag("UrlPassword", i18n_Password) + "</td><td width='75%'><input type='password' class='" + (isXmlUrlEnabled ? "textfield" : "textfield_readonly") + "' id='UrlPassword' name='UrlPassword' size='20' value=\"" + escapeAttr(getProperty("UrlPassword")) + "\" " + (isXmlUrlEnabled ? "" : "disabled") + "></td></tr>");
    	out.println("</table>");
    	out.println("	</p>");
    }

    /**
     * Escapes a value for use inside an HTML attribute.
     */
    private static String escapeAttr(String value)
    {
    	// Null is returned unchanged; only non-null values are escaped.
    	if (value == null)
    	{
    		return null;
    	}
    	// Ampersands are replaced first so the entities added by later replacements are not
    	// escaped again: a"b<c becomes a&quot;b&lt;c, not a&amp;quot;b&amp;lt;c.
    	return value.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;")
    			.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
    }

    /**
     * Validate the page.
     */
    public void validate()
    {
    	// If the input type is neither XmlLocal nor XmlUrl, xmlContents stays null and is passed
    	// to importCqs as is.
    	String xmlContents = null;
    	String inputType = getProperty("XmlInputType");
    	if (inputType.equals("XmlLocal"))
    	{
    		xmlContents = getProperty("XmlLocal");

    		// The value of XmlLocal is treated as the XML text itself; an empty value reports
    		// dmh5454e and skips parsing.
    		if (xmlContents.equals(""))
			{
    			setErrorMessage(MsgMgr.dmh5454e());
    			return;
			}
    	}
    	else if (inputType.equals("XmlUrl"))
    	{
    		try
    		{
    			String xmlUrl = getProperty("XmlUrl");
    			String user = getProperty("UrlUser");
    			String pw = getProperty("UrlPassword");

    			// An empty URL reports the same message, dmh5455e, as a malformed one.
    			if (xmlUrl.equals(""))
    			{
        			setErrorMessage(MsgMgr.dmh5455e());
        			return;
    			}
    			
    			xmlContents = getUrlContents(xmlUrl, user, pw);
    			// Overwriting XmlLocal with the downloaded text lets Page2 parse the queries
    			// without fetching the URL again.
    			setProperty("XmlLocal", xmlContents); // store contents in existing property for later retrieval
    		}
	    	catch (MalformedURLException e)
	    	{
    			setErrorMessage(MsgMgr.dmh5455e());
    			return;
	    	}
    		catch (IOException e)
    		{
    			// Network and read failures, including HTTP error responses, which
    			// HttpURLConnection raises as IOException, all report dmh5456e.
    			setErrorMessage(MsgMgr.dmh5456e());
    			return;
    		}
    	}
    	
    	// The XML is parsed here only to check it: zero queries gives dmh5457e, and a parse
    	// failure shows the exception's own message; validate always returns normally, signalling
    	// failure only through setErrorMessage.
    	try
    	{
    		Cq[] cqs = CqMgr.importCqs(xmlContents);
    		if (cqs.length == 0)
    		{
    			setErrorMessage(MsgMgr.dmh5457e());
    		}
    	}
    	catch (WsaaException e)
    	{
    		setErrorMessage(e.getWsaaMessage());
    	}
    }
    
    /**
     * Reads the whole response line by line with the platform default charset and ends every line
     * with '\n', so "a\r\nb" becomes "a\nb\n". The authenticator is attached only to HTTP
     * connections and is consulted only when the server asks for credentials; other URL schemes
     * are read without it.
     */
    public static String getUrlContents(String urlStr, String user, String pw) throws MalformedURLException, IOException 
	{
    	URL url = new URL(urlStr);
    	URLConnection urlConnection = url.openConnection();
		// Set the credentials used when the URL requires authentication, for this connection only
    	if (urlConnection instanceof HttpURLConnection)
    	{
    		((HttpURLConnection) urlConnection).setAuthenticator(new WsaaAuthenticator(user, pw));
    	}
    	BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
    	try
    	{
    	StringBuffer sb = new StringBuffer();
    	
    	String line;
    	while ((line = in.readLine()) != null)
    	{
    		sb.append(line).append('\n');
    	}
    	
    	return sb.toString();
    	}
    	finally
    	{
    		// Closing in finally releases the stream whether reading succeeds or throws.
    		in.close();
    	}
	}

    /**
     * Supplies the given user ID and password for URL authentication.
     */
	public static class WsaaAuthenticator extends Authenticator
	{
		String user;
		String pw;
		
		public WsaaAuthenticator(String user, String pw) {
			this.user = user;
			this.pw = pw;
		}
		
		protected PasswordAuthentication getPasswordAuthentication() {
			// A new PasswordAuthentication is built on each call from the stored values.
			return new PasswordAuthentication(user, pw.toCharArray());
		}
	}
}
