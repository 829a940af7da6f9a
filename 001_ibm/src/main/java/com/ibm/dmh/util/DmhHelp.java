package com.ibm.dmh.util;

import com.ibm.dmh.model2.AssetType;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.LocaleMgr;

import java.io.File;
import java.util.Locale;
import java.util.PropertyResourceBundle;

/**
 * Static class to provide the help for the given entity.
 *
 */
public class DmhHelp {
  static final String copyright =
      "Licensed Material - Property of Acme Software" + "\n"
          + "5665-I49, 5655-D92" + "\n"
          + "(C) Copyright Acme Software 2000, 2001" + "\n"
          + "The source code for this program is not published or otherwise" + "\n"
          + "divested of its trade secrets, irrespective of what has been" + "\n"
          + "deposited with the U.S. Copyright Office.";

  // Cache for help properties
  private static PropertyResourceBundle configBundle;

  // Default property bundle name
  private static final String DMH_HELP_PROPERTY = "DmhHelp";

  // Default property key
  public static final String DEFAULT_HELP_KEY = "AA0001";

  // Default property value
  public static final String DEFAULT_HELP_STRING = "index.htm";

  /**
   * Get value for specified property.
   * 
   * @param prop Property key name
   */
  public static String getDmhPropertyValue(String prop) {
    // Load property bundle, if needed.
    if (configBundle == null) {
      // The bundle is read once, from Common.wsaaHome/lib/DmhHelp.properties, for the default
      // locale. On failure the field stays null, so the next call tries again; the thrown
      // DmhException logs the cause because it has a source.
      try {
        String fileName = DMH_HELP_PROPERTY + ".properties";
        File file = new File(new File(ConfigMgr.get("Common.wsaaHome"), "lib"), fileName);
        configBundle = (PropertyResourceBundle) LocaleMgr.getResourceBundle(file.getCanonicalPath(),
            Locale.getDefault());
      }  catch (Throwable t) {
        throw new DmhException("Reading " + DMH_HELP_PROPERTY + ".properties", t);
      }
    }

    // Get specified property.
    String value = configBundle.getString(prop);
    // PropertyResourceBundle.getString throws MissingResourceException for an unknown key. Callers
    // catch it as a RuntimeException and fall back to their default.
    if (value != null) {
      value = value.trim();
    }

    return value;
  }

  /**
   * Get help key for given property.
   * 
   * @param prop Property name
   */
  public static String getKey(String prop) {
    // Any lookup failure is logged and DEFAULT_HELP_KEY is returned.
    String result = DEFAULT_HELP_KEY;

    try {
      result = getDmhPropertyValue(prop);
    } catch (RuntimeException e) {
      DmhLog.writeAlways(DMH_HELP_PROPERTY + ".getString", e);
    }

    return result;
  }

  /**
   * Help page URL for the current request.
   */
  public static String getPageHelpURL() {
    return getPageHelpURL(null);
  }

  /**
   * Help page URL for the given key, or for the current page type if no key is given.
   */
  public static String getPageHelpURL(String helpKey) {
    // An explicit key is used exactly as given; only a generated key is uppercased.
    String result = helpKey;

    try {
      DmhRequest dmhRequest = DmhRequest.currentRequest();
      DmhURL url = DmhURL.getCurrentServletURL();
      String pagetype = url.getQueryItem("pagetype");

      if (pagetype == null) {
        pagetype = "";
      }

      // If key was not provided...
      String suffix = null;
      if (result == null || result.length() == 0) {
        result = pagetype;
        // The key is the pagetype plus an optional suffix: details with cmpntType=26 and
        // adRmCmpnt=1 gives DETAILS_26_ADD. A non-numeric cmpntType is looked up as an AssetType
        // and replaced by its id.
        if (pagetype.equals("summary") || pagetype.equals("details")) {
          suffix = url.getQueryItem("cmpntType");
          int cmpntType = url.getQueryItemInt("cmpntType", -1);
          if (cmpntType == -1) {
            suffix = AssetType.lookup(suffix).getId() + "";
          }

          if (pagetype.equals("details")) {
            if (cmpntType == AssetType.ID_APPLICATION) {
              int adRmCmpnt = url.getQueryItemInt("adRmCmpnt", -1);
              if (adRmCmpnt == 1) {
                suffix += "_ADD";
              } else if (adRmCmpnt == 2) {
                suffix += "_REMOVE";
              }
            }
          }
        } else if (pagetype.equals("DmhDatabaseStatus")) {
          suffix = url.getQueryItem("status");
        } else if (pagetype.equals("DmhCustomLink")) {
          suffix = url.getQueryItem("linkTypeId");
        } else if (pagetype.equals("DmhDiagram")) {
          suffix = url.getQueryItem("diagramTypeId");
        }

        if (suffix != null && suffix.length() > 0) {
          result += "_" + suffix;
        }

        // Make sure that the result is uppercase
        result = result.toUpperCase();
      }

      // Get url for common help servlet, add query string, and format URL.
      String urlString = dmhRequest.getDmhUrlBean().renderAssetLocatorHelpUrl("help.jsp");
      url = new DmhURL(urlString);
      url.addQueryItem("key", result);
      result = url.toString();
    } catch (Exception e) {
      // On any failure the method returns the key built so far, not a URL.
      DmhLog.writeAlways("Getting context sensitive Help", e);
    }

    return result;
  }

  /**
   * Get property value for given String.
   * 
   * @param prop property key
   */
  public static String getString(String prop) {
    String result = DEFAULT_HELP_STRING;

    try {
      result = getDmhPropertyValue(prop);
    } catch (RuntimeException e) {
      DmhLog.writeAlways(DMH_HELP_PROPERTY + ".getString", e);
    }

    return result;
  }

  /**
   * Get string value for given property.
   * 
   * @param prop property key
   * @param defaultValue default value for property
   */
  public static String getString(String prop,
                                 String defaultValue) {
    String result = defaultValue;

    try {
      result = getDmhPropertyValue(prop);
    } catch (RuntimeException e) {
      DmhLog.writeAlways(DMH_HELP_PROPERTY + ".getString", e);
    }

    return result;
  }

  /**
   * Get int value for given property.
   * 
   * @param prop property key
   * @param defaultValue default value for property
   */
  public static int getInt(String prop,
                           int defaultValue) {
    int result = defaultValue;

    try {
      String intString = getDmhPropertyValue(prop).trim();

      // A non-numeric value raises NumberFormatException, which is caught below and leaves the
      // default.
      result = Integer.parseInt(intString);
    } catch (Exception e) {
      // log and use default value
      DmhLog.writeAlways(DMH_HELP_PROPERTY + ".getInt", e);
    }

    return result;
  }

  /**
   * Get boolean value for given property.
   * 
   * @param prop property key
   * @param defaultValue default value for property
   */
  public static boolean getBoolean(String prop,
                                   boolean defaultValue) {
    boolean result = defaultValue;

    try {
      String str = getDmhPropertyValue(prop);

      if (str != null && str.length() > 0) {
        // Only the first character counts, case-insensitively: T, Y or 1 means true and anything
        // else false. An empty value keeps the default.
        str = str.substring(0, 1).toUpperCase();

        if (str.equals("T") || str.equals("Y") || str.equals("1")) {
          result = true;
        } else {
          result = false;
        }
      }
    } catch (Exception e) {
      // log and use default
      DmhLog.writeAlways(DMH_HELP_PROPERTY + ".getBoolean", e);
    }

    return result;
  }
}
