package com.ibm.dmh.util;

import com.ibm.dmh.model.DmhDatabase;
import com.ibm.dmh.model.DmhResultSet;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.LocaleMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Builds one JCL text: optional JOB card, JOBLIB and JCLLIB, then the file's lines, then any
 * appended JCL, and finally substitutes every &VAR from the variable map.
 */
public class DmhJCL {
	static final String copyright =
	"Licensed Material - Property of Example Vendor\n" +
	"5655-D92\n" +
	"(C) Copyright Example Vendor 2000, 2001\n" +
	"The source code for this program is not published or otherwise\n" +
	"divested of its trade secrets, irrespective of what has been\n" +
	"deposited with the U.S. Copyright Office.";

	String fileName = null; // JCL file to load
	String useJOBCard = null; // JOB card specified by the user (in place of the one in JCL file)
	String useJOBLIB = null; // JOBLIB specified by the user (in place of the one in JCL file)
	String useJCLLIB=null;   // JCLLIB specified by the user (in place of the one in JCL file)
	String appendJCL=null;   // String to be appended to the JCL
	HashMap variables = new HashMap();   // Variables (&VAR) to be replaced in the JCL
    DmhRequest dmhRequest = null;

	/**
	 * Constructor which takes the JCL filename to load as a parm
	 */
	public DmhJCL(String fileName) {
		this.fileName = fileName;
		// Defaults are loaded at construction, so addVariable calls made afterwards replace them
		// by name. ZUSER takes the user id of the request current at this time.
		loadDefaultVariables();
	}

    /**
     * The request is looked up once and cached, so later calls keep using the request that was
     * current on the first call.
     */
    protected DmhRequest getRequest() {
        if (dmhRequest == null) {
            dmhRequest = DmhRequest.currentRequest();
        }
        return dmhRequest;
    }

    protected String getHostSetting(String varName) {

        return DmhMVSConfig.get(varName);
    }


	/**
	 * Set the JCL variables to the default values from the configured host settings.
	 */
	protected void loadDefaultVariables() {
	    // Get default LE language
	    String language = ConfigMgr.get("Common.MVS.leLanguage");

	    // Set default variable values
		addVariable("DMHDB2L", getHostSetting("Common.Database.mvsLoadLibrary"));
	    addVariable("DB2SDSN", getHostSetting("Common.Database.mvsLoadLibrary"));
		addVariable("DMHDB2S", getHostSetting("Common.Database.mvsSubsystem"));
        addVariable("DMHHLQ", getHostSetting("Common.MVS.HLQ"));
	    addVariable("DMHCFG", getHostSetting("Common.wsaaConfig"));
	    addVariable("DMHHFSBD",getHostSetting("Common.wsaaHome"));
        addVariable("DMHISHLQ", getHostSetting("Common.MVS.ispfHLQ"));
	    addVariable("DMHLANG", language);
	    addVariable("DMHLE", getHostSetting("Common.MVS.leLoadLibrary"));
	    addVariable("DMHCMLIB", getHostSetting("Common.ChangeMan.zmfLoadLibrary"));
	    addVariable("DMHCMSLB", getHostSetting("Common.ChangeMan.sernetLoadLibrary"));
	    addVariable("DMHPLPX", getHostSetting("Common.Database.mvsPlanPrefix"));
	    addVariable("DMHUSHLQ", getHostSetting("Common.MVS.userHLQ"));
	    addVariable("ZUSER", getRequest().getUserId());
	}

	/**
	 * Add a JCL variable that needs to be replaced with a specific value.<br>
	 *
	 * @param name variable name (without the &). Ex. "DSN" instead of "&DSN" or "&DSN."
	 * @param value value to replace the variable.
	 */
	public void addVariable(String name, String value) {
		// A later put under the same name replaces the earlier value.
		variables.put(name, value);
	}

	/**
	 * Remove a JCL variable from the set of JCL variables.
	 */
	public void removeVariable(String name) {
		variables.remove(name);
	}

	/**
	 * Get a JCL variable from the set of JCL variables.
	 */
	public String getVariable(String name) {
		return (String) variables.get(name);
	}


    /**
     * Get the default JOB card for this user.
     */
    public static String getDefaultJOBCard() {
        // Check if a JOB card exists for this user
        StringBuffer jobCard = new StringBuffer();
        // Attribute rows 74 to 77 come back in type order and become the JOB card lines in that
        // order. Only the first 8 characters of USER are compared, case-insensitively.
        String sql = "SELECT attr_type_id, attr_char_value FROM $(SCHEMA).dmh_user_char_attr"
                + " WHERE ucase(user_id) = ucase(SUBSTR(USER, 1, 8))"
                + " AND attr_type_id IN (74, 75, 76, 77)"
                + " ORDER BY attr_type_id";
        DmhResultSet rs=null;
        try {
            rs = DmhDatabase.executeQuery(sql);
            // Join the JOB card lines
            while(rs.next()) { 
                String line = rs.getString("attr_char_value");
                if (jobCard.length() > 0) {
                    jobCard.append("\n");
                }
                jobCard.append(line);
            }
        } finally { 
            if (rs != null) {
                rs.close();
            }
        }

        // Returns null rather than an empty string, so useDefaultJOBCard with no rows leaves the
        // JOB card out of the JCL.
        return (jobCard.length() > 0 ? jobCard.toString() : null);
    }

	/**
	 * Get the default JOBLIB, either the configured one
	 * or a built-in default.
	 */
	public String getDefaultJOBLIB() {
		StringBuffer buffer = new StringBuffer();
		// A configured JOBLIB is used verbatim. Any &variables in it are still resolved later by
		// loadJCL.
		String value = ConfigMgr.get("Common.MVS.defaultJOBLIB", (String) null);
		if (value != null) {
			// Use the configured JOBLIB
			buffer.append(value);
		}
		else {
			// Use the built-in default
			buffer.append("//JOBLIB DD DSN=&DMHHLQ..CONFIG.LOAD,DISP=SHR");
			buffer.append("\n//       DD DSN=&DMHHLQ..SDMHLOAD,DISP=SHR");
			buffer.append("\n//       DD DSN=&DMHDB2L.,DISP=SHR");
			buffer.append("\n//       DD DSN=&DMHLE.,DISP=SHR");
			String isChangeManInstalled = getHostSetting("Common.ChangeMan.isEnabled");
			// Any value starting with T or t counts as enabled, e.g. "true", "TRUE" or "T".
			if (isChangeManInstalled!=null && isChangeManInstalled.toUpperCase().startsWith("T")) {
			    buffer.append("\n//       DD DSN=&DMHCMLIB.,DISP=SHR");
			    buffer.append("\n//       DD DSN=&DMHCMSLB.,DISP=SHR");
			}
		}

		return buffer.toString();
	}

	/**
	 * Get the default JCLLIB, either the configured one
	 * or a built-in default.
	 *
	 * @return String   default JCLLIB
	 */
	public String getDefaultJCLLIB() {
		StringBuffer buffer = new StringBuffer();
		String value = ConfigMgr.get("Common.MVS.defaultJCLLIB", (String) null);
		if (value!=null) {
			// Use the configured JCLLIB
			buffer.append(value);
		}
		else {
			// Use the built-in default
			buffer.append("//JCLLIB JCLLIB ORDER=(&DMHHLQ..CONFIG.CNTL,");
			buffer.append("\n//         &DMHHLQ..SDMHCNTL)");
		}
		return buffer.toString();
	}

	public void useDefaultJOBCard() {
		setJOBCard(getDefaultJOBCard());
	}

	public void useDefaultJOBLIB() {
		setJOBLIB(getDefaultJOBLIB());
	}

	public void useDefaultJCLLIB() {
		setJCLLIB(getDefaultJCLLIB());
	}

	public void setJOBCard(String useJOBCard) {
		this.useJOBCard = useJOBCard;
	}
	public void setJOBLIB(String useJOBLIB) {
		this.useJOBLIB = useJOBLIB;
	}
	public void setJCLLIB(String useJCLLIB) {
		this.useJCLLIB = useJCLLIB;
	}


	public void appendJCL(String appendJCL) {
		this.appendJCL = appendJCL;
	}

	/**
	 * Load the JCL from the file system and replace
	 * all of the variables with their values.
	 */
	protected String loadJCL() {
		String result = null;
		StringBuffer buffer = new StringBuffer();
		try {
		    // Start with the JOB card, JOBLIB and JCLLIB if available.
			if (useJOBCard!=null) {
				// A newline goes only between pieces, so the text never starts with a blank line
				// and null pieces add nothing.
				if (buffer.length()>0) { buffer.append("\n"); }
				buffer.append(useJOBCard);
			}
			if (useJOBLIB!=null) {
				if (buffer.length()>0) { buffer.append("\n"); }
				buffer.append(useJOBLIB);
			}
			if (useJCLLIB != null) {
				if (buffer.length() > 0) { buffer.append("\n"); }
				buffer.append(useJCLLIB);
			}

			// Load JCL file from the WSAA home dir and append to the buffer, skipping )CM lines
			File file = new File(this.getRequest().getWSAAHomeDirectory(), fileName);
			// The file is resolved against the WSAA home directory and read in the external
			// default encoding. Lines starting with ")CM" are dropped.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), LocaleMgr.getExternalDefaultEncoding()));
			String line = null;
			while ((line = br.readLine())!=null) {
				if (!line.startsWith(")CM")) {
          if (buffer.length()>0) { buffer.append("\n"); }
					buffer.append(line);
				}
			}
			br.close();

			// Append additional JCL to the JCL file
			if (appendJCL!=null) {
				if (buffer.length()>0) { buffer.append("\n"); }
				buffer.append(appendJCL);
			}


			// Now tempJCL has all of the raw JCL.
			String tempJCL = buffer.toString();

			// Sort the variables by length,
			// putting the longest variables first
			ArrayList sortedVars = new ArrayList(variables.keySet());
			// Longest names are replaced first so that a short name never eats the front of a
			// longer one. With DSN and DSNX both defined, replacing DSN first would turn "&DSNX"
			// into the DSN value followed by "X".
			Collections.sort(sortedVars, new VariableComparator());


		    // Replace all of the variables with their values
			Iterator i = sortedVars.iterator();
			while (i.hasNext()) {
				String key = (String) i.next();
				String value = (String) variables.get(key);
				tempJCL = replaceVar(tempJCL, key, value);
			}

			// Replace any &&var with &var because we
			// are not really substituting a variable.
			// We're putting a & symbol in the JCL by
			// escaping it with a preceding &.
			tempJCL = DmhString.replace(tempJCL, "&&", "&");

			// SUCCESS
			result = tempJCL;
		}
		catch (IOException e) {
         // Read failures surface as DmhException naming the file, not as IOException.
         throw new DmhException("Reading " + fileName + " file", e);
		}

		return result;
	}

	/**
	 * Replace a &varname with the specified variable.
	 * Need to do two separate replaces because we only want
	 * to rid ourselves of the . when the var is followed
	 * by a . otherwise the . will be used as a real JCL
	 * . because consecutive JCL dots are chomped.
	 */
	String replaceVar(String str, String from, String to) {
		// The dotted form must go first. With DMHHLQ = "A.B", "&DMHHLQ..LOAD" becomes "A.B.LOAD".
		// Done the other way round, it would become "A.B..LOAD".
		str = DmhString.replace(str, "&" + from + ".", to);
		str = DmhString.replace(str, "&" + from, to);
		return str;
	}

	/**
	 * Re-reads the file and redoes substitution on every call, and can throw DmhException.
	 */
	public String toString() {
		return loadJCL();
	}

	/**
	 * This comparator puts the longest
	 * strings first.
	 */
	class VariableComparator implements Comparator {

		boolean longestToShortest = true;

		/**
		 * A null or empty string counts as length -1 and sorts after all others. For example,
		 * "DMHHLQ" (6) sorts before "DMHLE" (5).
		 */
		public int compare(Object o1, Object o2) {
			String str1 = (String) o1;
			String str2 = (String) o2;
			int len1 = -1;
			int len2 = -1;
			if (str1!=null && str1.length()>0) { len1=str1.length(); }
			if (str2!=null && str2.length()>0) { len2=str2.length(); }
			int result = 0;
			if (len1<len2) {
				result=-1;
			}
			else if (len1>len2) {
				result=1;
			}
			else {
				result = 0;
			}
			// Flipping the sign turns ascending length into longest-first.
			if (longestToShortest) { result = result * -1; }
			return result;
		}
	}

}
