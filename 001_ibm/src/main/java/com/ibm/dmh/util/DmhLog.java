package com.ibm.dmh.util;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.wsaa.util.ConfigMgr;
import com.ibm.wsaa.util.LocaleMgr;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;


/**
 * Easy-to-use logging utility that can be completely turned off
 * or on and that allows you to use eye-catchers.
 * The eye-catchers and settings are read from the
 * DmhLog.properties file.
 */
public class DmhLog {
static final String copyright =
"Licensed Material - Property of Example Vendor\n" +
"5655-D92\n" +
"(C) Copyright Example Vendor 2000, 2001\n" +
"The source code for this program is not published or otherwise\n" +
"divested of its trade secrets, irrespective of what has been\n" +
"deposited with the U.S. Copyright Office.";

    /**
     * reset() overwrites this flag, so setting it directly lasts only until the next reset or
     * enable.
     */
    public static boolean isEnabled = true;
    static boolean isAll;
    static ResourceBundle eyeCatchers;
    static SimpleDateFormat df;
    static Writer out;
    static String outputFile;
    static String newLine;
    /**
     * Holds 44 spaces; eye-catcher padding needs at most 25.
     */
    static String spaces = "                                            ";

    static {
        // Settings are loaded once when the class is first used.
        reset();
    }

    public static void main(String[] args) {
        try {
            disable();
            writeAlways("This mandatory message should print even when logging is off");
            write("This is an optional log entry that should never appear");
            enable();
            write("This is an optional log entry");
            write("FooBar", "This is an optional log entry with a FooBar eyeCatcher");
            write("AVeryVeryLongEyeCatcher00", "This is an optional log entry with a FooBar eyeCatcher");
            write("AVeryVeryLongEyeCatcher0012345", "This is an optional log entry with a FooBar eyeCatcher");
        } catch (Exception e) {
            writeAlways(e);
            writeAlways("This is some text", e);
        }
    }

    static String newLine() {
        if (newLine==null) {
            // The line separator is read once and cached.
            newLine = System.getProperty("line.separator");
        }
        return newLine;
    }

    /*
     * Determine whether or not to print the
     * specified eye-catcher
     */
     static boolean isEnabledFor(String eyeCatcher) {
        // The order of checks matters. When the eye-catcher is null or empty, this returns true
        // even while logging is disabled.
        try {

            // Is the DmhLog.properties file missing?
            if (eyeCatchers==null) { return isEnabled; }

            // Are all eye-catchers enabled?
            if (isEnabled && isAll) { return true; }

            // Is this eye-catcher blank?
            if (eyeCatcher==null || eyeCatcher.equals("")) { return true; }

            // Is this eye-catcher selectively enabled?
            if (isEnabled) {
                // getString throws for an absent key, and that is caught below as "not enabled".
                // So only the key's presence counts, not its value.
                if (eyeCatchers.getString(eyeCatcher)!=null) {
                    return true;
                }
            }

        }
        // An exception here (e.g. a missing eye-catcher)
        // just means we aren't enabled for it.
        catch (Exception e) {
            return false;
        }

        // This eye-catcher is not enabled
        return false;
    }

    /**
     * Write the eye-catcher as the calling class.
     *
     * @param text String
     * @see #write(String eyeCatcher, String text)
     */
    public static void write(String text) {
        String eyeCatcher = DmhStack.callerClassName();
        write(eyeCatcher, text);
    }
    public static void write(String text, Throwable exception) {
        String eyeCatcher = DmhStack.callerClassName();
        text = text + newLine();
        if (exception instanceof DmhException) {
            DmhException dmhE = (DmhException)exception;
            if (dmhE.getSourceException()!=null) {
                text += "Source exception ********";
                text += newLine();
                text += DmhStack.toString(dmhE.getSourceException());
                text += newLine();
            }
        }
        text += DmhStack.toString(exception);
        write(eyeCatcher, text, false);
    }
    public static void write(String eyeCatcher, String text, Throwable exception) {
        text = text + newLine();
        if (exception instanceof DmhException) {
            DmhException dmhE = (DmhException)exception;
            if (dmhE.getSourceException()!=null) {
                text += "Source exception ********";
                text += newLine();
                text += DmhStack.toString(dmhE.getSourceException());
                text += newLine();
            }
        }
        text += DmhStack.toString(exception);
        write(eyeCatcher, text, false);
    }
    /**
     * Log some text and write it to ouput if enabled.
     * An eye-catcher must be supplied that matches an
     * enabled eye-catcher in the DmhLog.properties file or
     * if the "all" property is set, all eye-catchers are enabled.
     *
     * @param eyeCatcher String The eye-catcher used to classify the log text for quick searches.
     * @param text String The log text to write if the eye-catcher is enabled.
     */
    public static void write(String eyeCatcher, String text) {
        write(eyeCatcher, text, false);
    }
    /**
     * Every failure is swallowed, so logging never throws into the caller.
     */
    static void write( String eyeCatcher, String text, boolean isAlwaysLog ) {
        try {
            if (isAlwaysLog || isEnabledFor(eyeCatcher)) {
                // Prefix the text with the date
                StringBuffer prefix = new StringBuffer(df.format(new Date()));

                // Add current user
                StringBuffer prefixUser = new StringBuffer();
                DmhRequest dmhRequest = DmhRequest.currentRequest();
                String userid = "";
                if (dmhRequest!=null) {
                    userid = dmhRequest.getUserId();
                }
                if (userid!=null) {
                    prefixUser.append(userid);
                }
                // The user id always takes exactly 8 columns plus a space: "AB" becomes "AB" and
                // six spaces, and longer ids are cut to 8.
                if (prefixUser.length()<8) {
                    prefixUser.append("        ".substring(0, 8-prefixUser.length())); // Left flush in 8 chars
                } else {
                    prefixUser.setLength(8);
                }
                prefixUser.append(" ");
                prefix.append(prefixUser);

                // Write
                writeAlways(prefix.toString(), text, eyeCatcher);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Always write an exception stack trace to output.
     * This is always done regardless of isEnabled for DmhLog
     * utility or whatever enableds/disables are set in the DmhLog file.<br>
     *
     * @param exception The exception to write.
     */
    public static void writeAlways(Throwable exception) {
        // Do not write DmhRequestCanceledException to the log.
        if (!DmhRequestCanceledException.isMatch(exception)) {
            writeAlways(null, exception);
        }
    }
    public static void writeAlways(String msg, Throwable exception) {
        // Do not write DmhRequestCanceledException to the log.
        if (exception != null && !DmhRequestCanceledException.isMatch(exception)) {
            String text = "";
            if (msg != null) {
                text = msg + newLine();
            }
            if (exception instanceof DmhException) {
                DmhException dmhE = (DmhException)exception;
                Throwable srcException = dmhE.getSourceException();

                // If it is a DmhException wrapped DmhRequestCanceledException, do not write it to the log.
                if (DmhRequestCanceledException.isMatch(dmhE)) {
                    return;
                }

                if (srcException != null) {
                    text += "Source exception ********";
                    text += newLine();
                    text += DmhStack.toString(srcException);
                    text += newLine();
                }
            }
            text += DmhStack.toString(exception);
            // The always-log path uses the eye-catcher "Exception-" plus the caller's class, and
            // it is written whatever the eye-catcher settings are.
            String eyeCatcher = "Exception-" + DmhStack.callerClassName();

            write(eyeCatcher, text, true);
        }
    }


    /**
     * Always write text to output.<br>
     * This is always done regardless of isEnabled for DmhLog
     * utility or whatever enableds/disables are set in the
     * DmhLog.properties file.<br>
     * An eye-catcher with the same name as the calling
     * class is used when writing to the log.
     *
     * @param text The text to write.
     */
    public static void writeAlways(String text) {
        String eyeCatcher = DmhStack.callerClassName();
        write(eyeCatcher, text, true);
    }
    static synchronized void writeAlways(String prefix, String text, String eyeCatcher) {

        try {
            // Append to the output file if one is configured
            if (outputFile!=null && !outputFile.equals("")) {
                // The file is opened in append mode for each entry and closed after it. stderr is
                // flushed but never closed.
                out = new OutputStreamWriter(new FileOutputStream(outputFile, true), LocaleMgr.getExternalDefaultEncoding());
            }
            // Print to standard stderr if we don't have an output file.
            else {
                out = new PrintWriter(System.err);
            }

            // Replace @ in the prefix with the caller
            if (prefix.indexOf('@')>=0) {
                String caller = DmhStack.caller();
                prefix = DmhString.replace(prefix, "@", caller);
            }

            // Determine the prefix
            String ec = eyeCatcher;
            if (ec == null) {
                ec = "";
            }
            // Shorter eye-catchers are padded to 25 columns. Longer ones are kept whole, which
            // shifts the text column for that entry.
            if (ec.length()<25) {
                ec += spaces.substring(0, 25-ec.length());
            }
            prefix = prefix + ec + " ";  // 25 eyecatcher chars

            // Prefix data
            out.write(prefix);

            // Add the prefix before every line
            text = DmhString.replace(text, "\r\n", "\n");
            // The prefix is repeated after every newline so each line of a multi-line entry is
            // searchable. The next search starts past the inserted prefix so that it is not
            // scanned again.
            int nl = text.indexOf("\n");
            if (nl>=0) {
                while (nl>=0) {
                    StringBuffer sb = new StringBuffer(text);
                    sb.insert(nl+1, prefix);
                    text = sb.toString();
                    nl = text.indexOf("\n", nl+prefix.length()+1);
                 } 
                 
                // Switch all \n to the newLine
                text = DmhString.replace(text, "\n", newLine());
            }

            // Write
            out.write(text);
            out.write(newLine());
            out.flush();

            // Close the output file if one is configured
            if (outputFile!=null && !outputFile.equals("")) {
               out.close();
               out = null;
            }
        } catch (Exception e) {
        } finally {
            if (out instanceof OutputStreamWriter) {
                try { out.close(); } catch (Exception e) { }
                out = null;
            }
        }

    }


    /**
     * Disabled logging.
     */
    public static void disable() {
        isEnabled = false;
    }


    /**
     * Enable logging.
     * Enabling logging will also attempt to
     * reset the eyeCatchers so that the
     * DmhLog.properties file can be picked up
     * dynamically during server execution.
     */
    public static void enable() {
        isEnabled = true;
        // reset() sets isEnabled again from the properties, so logging stays off after enable()
        // when no properties load or "enabled" is false.
        reset();
    }


    /**
     * Reset the eyecatchers from the DmhLog.properties file.
     */
    public static void reset() {
        eyeCatchers = null;
        isAll = false;
        // Cleared before reloading, so a failed load leaves logging off with no eye-catchers.
        isEnabled = false;
        InputStream fis = null;
        File file = null;
        try {
            // 1st, try loading from the lib folder of the WSAA home.
            try {
                if (eyeCatchers == null) {
                    String fileName = "DmhLog.properties";
                    file = new File(new File(ConfigMgr.get("Common.wsaaHome"), "lib"), fileName);

                    if (file.exists() && file.isFile()) {
                        fis = new FileInputStream(file);

                        BufferedReader br = new BufferedReader(new InputStreamReader(fis, LocaleMgr.getExternalDefaultEncoding()));
                        String line = null;
                        StringBuffer buffer = new StringBuffer();
                        while ((line = br.readLine()) != null) {
                            if (buffer.length() > 0) {
                                buffer.append("\n");
                            }
                            buffer.append(line);
                        }

                        // The file's lines are rejoined with \n and parsed from memory, so the
                        // file is closed before the bundle is built.
                        ByteArrayInputStream bais = new ByteArrayInputStream(buffer.toString().getBytes("UTF-8"));
                        eyeCatchers = new PropertyResourceBundle(bais);
                    }
                    else {
                        System.err.println("WSAA configuration error.  DmhLog.properties not found in the CLASSPATH.  Optional logging will NOT be enabled.");
                    }
                }
            } catch (Throwable e) {
                System.err.println("WSAA configuration error.  DmhLog.properties not found in the CLASSPATH.  Optional logging will NOT be enabled." + "  Exception=" + e);
            } finally {
                if (fis != null) {
                    try { fis.close(); } catch (Throwable t) { }
                    fis = null;
                }
            }

            // 2nd, if that didn't work, try again with PropertyResourceBundle.
            try {
                if (eyeCatchers==null) {
                    // The fallback is the classpath bundle com.ibm.dmh.util.DmhLog.
                    eyeCatchers = PropertyResourceBundle.getBundle("com.ibm.dmh.util.DmhLog");
                }
            } catch (Exception e) {
                // No file exists, proceed.
            }

            // Get the prefix date format.
            // If it doesn't exist, use a default data format string.
            try {
                // When no bundle loaded, this throws and the default pattern is used. The default
                // ends with a space that separates it from the user id.
                String prefix = eyeCatchers.getString("prefix");
                df = new SimpleDateFormat(prefix);
            } catch (Exception e) {
                df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss' '");
            }

            // If we could find the DmhLog.properties file,
            // flip the enabled flag on.
            if (eyeCatchers!=null) {
                isEnabled=true;
            } else {
                isEnabled=false;
            }

            // Get the outfile if provided.
            try {
                // outputFile is not cleared by reset, so an absent key keeps the previous file.
                // With no bundle, the exception here is not a MissingResourceException, so the
                // outer catch ends the reset early.
                outputFile = eyeCatchers.getString("outputFile");
            } catch (MissingResourceException e) {
            }

            // Get the enabled/all properties.
            try {

                // Is logging explicitly disabled?
                String enabled = eyeCatchers.getString("enabled");
                // Only "false" in any case, or "0", disables. Any other value leaves logging
                // enabled.
                if (enabled!=null && (enabled.equalsIgnoreCase("false") || enabled.equals("0"))) {
                    isEnabled=false;
                }

                // Are all eye-catchers to be logged?
                try {
                    // Any value for "all", even an empty one, enables every eye-catcher.
                    if (eyeCatchers.getString("all")!=null) {
                        isAll=true;
                    }
                }
                // Undefined all, that's okay, skip it.
                // (Leaves it set to false)
                catch (Exception e2) {
                }

            }
            // If either of these aren't specified, the defaults are kept
            catch (MissingResourceException e) {
            }
        }

        // Protect the calling environment.
        catch (Exception e) {
        }
    }



}
