package com.ibm.dmh.util;

import com.ibm.wsaa.util.StringUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
* Utility to retrieve localized text from resource files.
*/
public class DmhMessageText
{
	/** bundles buffers previously-loaded bundles */
	static HashMap bundles = new HashMap();

	static final String copyright =
		"Licensed Material - Property of Example Corp\n" +
		"5655-D92\n" +
		"(C) Copyright Example Corp. 2000, 2001\n" +
		"The source code for this program is not published or otherwise\n" +
		"divested of its trade secrets, irrespective of what has been\n" +
		"deposited with the U.S. Copyright Office.";

	/** indicates whether the message text was found */
	private boolean exists = false;

	/** default bundle name */
	final static String DEFAULT_BUNDLE_NAME = "com.ibm.dmh.resources.Dmh";

	/** regular ResourceBundle */
	ResourceBundle bundle;

	/**
	 * Utility method to return localized resource string.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @return message text
	 */
	public static String getText(String messageName)
	{
		// Each call builds a new instance; only the bundle cache is shared between calls.
		DmhMessageText msg = new DmhMessageText(messageName);
		return(msg.toString());
	}

	/**
	 * Utility method to return localized resource string.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @param token1 text value to substitute for {0} in message text.
	 * @return message text
	 */
	public static String getText(String messageName, Object token1)
	{
		DmhMessageText msg = new DmhMessageText(messageName, new Object[] {token1});
		return(msg.toString());
	}

	/**
	 * Utility method to return localized resource string.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @param token1 text value to substitute for {0} in message text.
	 * @param token2 text value to substitute for {1} in message text.
	 * @return message text
	 */
	public static String getText(String messageName, Object token1, Object token2)
	{
		DmhMessageText msg = new DmhMessageText(messageName, new Object[] {token1, token2});
		return(msg.toString());
	}

	/**
	 * Utility method to return localized resource string.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @param token1 text value to substitute for {0} in message text.
	 * @param token2 text value to substitute for {1} in message text.
	 * @param token3 text value to substitute for {2} in message text.
	 * @return message text
	 */
	public static String getText(String messageName, Object token1, Object token2, Object token3)
	{
		DmhMessageText msg = new DmhMessageText(messageName, new Object[] {token1, token2, token3});
		return(msg.toString());
	}

	/**
	 * Utility method to return localized resource string.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @param token1 text value to substitute for {0} in message text.
	 * @param token2 text value to substitute for {1} in message text.
	 * @param token3 text value to substitute for {2} in message text.
	 * @param token4 text value to substitute for {3} in message text.
	 * @return message text
	 */
	public static String getText(String messageName, Object token1, Object token2, Object token3, Object token4)
	{
		DmhMessageText msg = new DmhMessageText(messageName, new Object[] {token1, token2, token3, token4});
		return(msg.toString());
	}

	/**
	 * Utility method to return localized resource string.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @param tokens text values to substitute for {n} in message text.
	 * @return message text
	 */
	public static String getText(String messageName, Object[] tokens)
	{
		DmhMessageText msg = new DmhMessageText(messageName, tokens);
		return(msg.toString());
	}

	/**
	 * Utility method to return localized resource string.
	 * @param bundleName Name of the bunble.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 * @param tokens text values to substitute for {n} in message text.
	 * @return message text
	 */
	public static String getText(String bundleName, String messageName, Object[] tokens)
	{
		DmhMessageText msg = new DmhMessageText(bundleName, messageName, tokens);
		return(msg.toString());
	}

	/**
	 * Reaches the same two messages once through a prefixed name on the default bundle and once
	 * through an explicit bundle name.
	 */
	public static void main(String[] args)
	{
		try
		{
			System.out.println(getText("database_driverNotLoaded", "FooBar"));
			System.out.println(getTextFrom("com.ibm.dmh.resources.DmhDatabase", "driverNotLoaded", "FooBar"));
			System.out.println(getText("component_na"));
			System.out.println(getTextFrom("com.ibm.dmh.resources.DmhComponent", "na", "FooBar"));
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Replaced by the resolved bundle name on the first getText call.
	 */
	String bundleName = DEFAULT_BUNDLE_NAME;
	/**
	 * Ten slots, all null until filled. A {n} in the text with n from 0 to 9 and no token formats
	 * as "null".
	 */
	Object[] insertVars = new Object[10];
	String messageName;
	String messageText;

	/**
	 * Constructor using the default bundle.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 */
	public DmhMessageText(String messageName)
	{
		this.messageName = messageName;
	}

	/**
	 * Constructor with explicit bundle name.
	 * @param bundleName name of bundle (Java resource bundle or properties file).
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 */
	public DmhMessageText(String bundleName, String messageName)
	{
		this.bundleName = bundleName;
		this.messageName = messageName;
	}

	/**
	 * Constructor with message tokens.
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 */
	public DmhMessageText(String messageName, Object[] tokens)
	{
		// Keeps the default bundle, so an underscore prefix in messageName still selects the
		// bundle.
		this(messageName);
		// Only ten tokens fit in insertVars; an eleventh token runs past its end.
		for (int i=0; i<tokens.length; i++) insertVars[i] = tokens[i];
	}

	/**
	 * Constructor with explicit bundle name and message tokens.
	 * @param bundleName name of bundle (Java resource bundle or properties file).
	 * @param messageName Name of message parameter as qualified name or as portion after prefix, eh.g.,
	 *                    "database" is prefix of "database_driverNotLoaded".  Prefix must exist as text
	 *                    file with same name in same folder as the "Dmh" bundle.
	 */
	public DmhMessageText(String bundleName, String messageName, Object[] tokens)
	{
		// The bundle name is used as given; no prefix is split from messageName unless the name
		// equals the default bundle.
		this(bundleName, messageName);
		for (int i=0; i<tokens.length; i++) insertVars[i] = tokens[i];
	}

	/**
	 * Returns the message name
	 * @return the message name
	 */
	public String getMessageName()
	{
		return messageName;
	}

	/**
	 * Return this message's text.
	 * @return message text in this locale
	 */
	public String getText()
	{
		// The text is resolved only once per instance: after the first call the cached messageText
		// is returned, so the rewriting of bundleName and messageName below happens only once, and
		// toString() and exists() reuse the result.
		if (messageText == null)
		{
			// Ensure specified bundle name is in correct format
			StringBuffer buffer = new StringBuffer();
			buffer.append(bundleName);
			String prefix = "";
			// For the default bundle the part before the first underscore picks the bundle and the
			// rest is the key, e.g. "database_driverNotLoaded" looks up "driverNotLoaded" in
			// "com.ibm.dmh.resources.DmhDatabase". Other bundle names are used as given, with the
			// message name untouched.
			if (bundleName.equals(DEFAULT_BUNDLE_NAME))
			{
				// The default bundle name gets the capitalized message prefix appended
				int sep = messageName.indexOf('_');
				if (sep > -1)
				{
					prefix = messageName.substring(0, sep);
					buffer.append(prefix.substring(0, 1).toUpperCase());
					if (1 < sep) buffer.append(prefix.substring(1));
					// remove prefix from message name
					messageName = messageName.substring(sep + 1);
				}
			}
			// A prefix starting with "com.ibm" replaces the bundle name entirely, e.g.
			// "com.ibm.dmh.resources.DmhComponent_na" looks up "na" in
			// "com.ibm.dmh.resources.DmhComponent".
			bundleName = buffer.toString();

			// a package-qualified prefix names the bundle itself
			if (!StringUtils.isEmpty(prefix)  &&  prefix.startsWith("com.ibm"))
				bundleName = prefix;

			// get bundle from cache
			synchronized(bundles)
			{
				// The shared HashMap is not synchronized, so every access holds its lock. Two
				// threads loading the same bundle at once may both call getBundle; the later put
				// wins.
				bundle = (ResourceBundle)bundles.get(bundleName);
			}

			// if bundle wasn't in bundles cache, load it into cache
			if (bundle == null)
			{
				try
				{
					bundle = ResourceBundle.getBundle(bundleName);

					synchronized(bundles)
					{
						bundles.put(bundleName, bundle);
					}
				}
				catch(MissingResourceException e)
				{
					// A failed load is not cached, so each later message for that bundle retries
					// the load and logs again.
					DmhLog.writeAlways("Cannot load resource " + bundleName, e);
				}
			}
			String result = "";
		    // error stays true unless the exact key was found. The MESSAGE_NOT_FOUND text and both
		    // built-in fallback texts all get the token placeholders appended below.
		    boolean error = true;
			
		    // get message text
		    if (bundle != null)
		    {
				try
				{
					// Found text is passed through MessageFormat, so apostrophes in bundle entries
					// must be doubled and literal braces quoted.
					result = bundle.getString(messageName);
					error = false;
					// Only an exact key hit counts as existing; the MESSAGE_NOT_FOUND text does
					// not.
					exists = true;
				}
				catch(MissingResourceException e)
				{
					try
					{
						// If message name is not found, return the value for "MESSAGE_NOT_FOUND" if it exists.
						result = bundle.getString("MESSAGE_NOT_FOUND");
					}
					catch(MissingResourceException e1)
					{
						// Nothing even for "MESSAGE_NOT_FOUND"; return default message
						result = "Message file \"" + bundleName + "\" found.  Message=\"" + messageName + "\" NOT found.";
					}
				}
		    }
			else
			{
				// No bundle; Return default message.
				result = "Message file \"" + bundleName + "\" NOT found.  Message=\"" + messageName + "\"";
			}

			// Appends one placeholder per leading non-null token so fallback text still shows the
			// values. With token "FooBar" the text ends in " FooBar"; with two tokens it ends in "
			// a, b". Listing stops at the first null token, so tokens after it are not shown.
			if (error)
			{
				for (int i=0; i<insertVars.length; i++)
				{
					if (insertVars[i] == null) break;
					if (i > 0) result += ",";
					result += " {" + i + "}";
				}
			}

			// Cache the message text
			messageText = MessageFormat.format(result, insertVars);
		}
		return messageText;
	}

	/**
	 * Return this message's text.
	 * @return message text in this locale
	 */
	public String toString()
	{
		return getText();
	}

	/**
	 * Indicates whether the message existed in the message bundle.
	 * @return 'true' if the message existed; 'false' means this is
	 * a default message text
	 */
	public boolean exists()
	{
		// Ensure the message text exists by obtaining it
		getText();

		// 'exists' will be updated during that process
		return(exists);
	}

	/**
	 * Return localized text message.
	 * @param bundleName name of message bundle.
	 * @param messageName name of message parameter
	 * @return message text
	 */
	public static String getTextFrom(String bundleName, String messageName)
	{
		DmhMessageText msg = new DmhMessageText(bundleName, messageName);
		return(msg.toString());
	}

	/**
	 * Return localized text message.
	 * @param bundleName name of message bundle.
	 * @param messageName name of message parameter
	 * @param token1 text value to substitute for {0} in message text.
	 * @return message text
	 */
	public static String getTextFrom(String bundleName, String messageName, Object token1)
	{
		DmhMessageText msg = new DmhMessageText(bundleName, messageName, new Object[] {token1});
		return(msg.toString());
	}

	/**
	 * Return localized text message.
	 * @param bundleName name of message bundle.
	 * @param messageName name of message parameter
	 * @param token1 text value to substitute for {0} in message text.
	 * @param token2 text value to substitute for {1} in message text.
	 * @return message text
	 */
	public static String getTextFrom(String bundleName, String messageName, Object token1, Object token2)
	{
		DmhMessageText msg = new DmhMessageText(bundleName, messageName, new Object[] {token1, token2});
		return(msg.toString());
	}

	/**
	 * Return localized text message.
	 * @param bundleName name of message bundle.
	 * @param messageName name of message parameter
	 * @param token1 text value to substitute for {0} in message text.
	 * @param token2 text value to substitute for {1} in message text.
	 * @param token3 text value to substitute for {2} in message text.
	 * @return message text
	 */
	public static String getTextFrom(String bundleName, String messageName, Object token1, Object token2, Object token3)
	{
		DmhMessageText msg = new DmhMessageText(bundleName, messageName, new Object[] {token1, token2, token3});
		return(msg.toString());
	}

	/**
	 * Return localized text message.
	 * @param bundleName name of message bundle.
	 * @param messageName name of message parameter
	 * @param token1 text value to substitute for {0} in message text.
	 * @param token2 text value to substitute for {1} in message text.
	 * @param token3 text value to substitute for {2} in message text.
	 * @param token4 text value to substitute for {3} in message text.
	 * @return message text
	 */
	public static String getTextFrom(String bundleName, String messageName, Object token1, Object token2, Object token3, Object token4)
	{
		DmhMessageText msg = new DmhMessageText(bundleName, messageName, new Object[] {token1, token2, token3, token4});
		return(msg.toString());
	}
}
