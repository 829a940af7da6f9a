package com.ibm.dmh.logger;

import com.ibm.wsaa.util.LocaleMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

/**
 * This LogFile class handles the details of writing a message to a uniquely-named
 * log file.
 */
public final class LogFile
{
    private String        name;
    private String        path;
    private int           keepPrevLogNum;
    /**
     * Adds the length of each string passed to print to the starting file length in bytes.
     * maxLogSize and resizeLogSize are compared against this total.
     */
    private long          currentFileSize;
    private long          maxLogSize;
    private long          resizeLogSize;
    private String        logDir;
    private boolean       appendToFile;
    private boolean       doWrap;
    private boolean       autoFlush;
    private boolean       isOpen = false;
    private PrintWriter   writer;
    
    /**
     * The constructor for the LogFile class.
     * @param name  The name of the file to log to.
     * @param settings  Map containing configuration settings for this LogFile:
     *   keys=<LI>appendToFile, values=<LI>true or false
     *   keys=<LI>doWrap, values=<LI>true or false
     *   keys=<LI>keepPrevLogNum, values=<LI>integer (number of previous files to keep.)
     *   keys=<LI>autoFlush, values=<LI>true or false
     *   keys=<LI>logDir, values=<LI>file path
     *   keys=<LI>maxLogSize, values=<LI>Long
     *   keys=<LI>resizeLogSize, values=<LI>Long
     */
    public LogFile(String name, Map settings)
        throws FileNotFoundException, UnsupportedEncodingException, LoggerCfgException
    {
        // No file is opened here; the writer is created on the first print. All seven settings are
        // required, and a non-numeric number throws NumberFormatException.
        this.name = name;
        keepPrevLogNum = Integer.parseInt(getSetting(settings, "keepPrevLogNum"));
        maxLogSize     = Long.parseLong(   getSetting(settings,    "maxLogSize"));
        resizeLogSize  = Long.parseLong(   getSetting(settings, "resizeLogSize"));
        doWrap         = getSetting(settings, "doWrap")        .equals("true");
        appendToFile   = getSetting(settings, "appendToFile")  .equals("true");
        autoFlush      = getSetting(settings, "autoFlush").equals("true");
        logDir         = getSetting(settings, "logDir");
        File dir = new File(logDir);
        dir.mkdirs();
        if (!dir.exists()) {
            throw new LoggerCfgException("Could not create directory [" + dir.getAbsolutePath() +
                    "]...please check permissions.");
        }
    }

    /**
     * General logging method for writing a String to the
     * custom file.
     * @param s The String to write to file.
     */
    public void print(String s)
    {
        // isOpen becomes true even when opening fails, so there is no retry. With no writer, every
        // line goes to System.out with a "[name]-" prefix.
        if (!isOpen)
            openWriter();
        if (writer == null) 
            System.out.print("[" + name + "]-" + s);
        else
        {
            currentFileSize += s.length();
            // currentFileSize already includes s, and resizing happens before the write, so s
            // lands after the trimmed content.
            if (currentFileSize > maxLogSize)
                resizeFile();
            writer.write(s);
            if (autoFlush)
                writer.flush();
        }
    }
    
    /**
     * This method opens a writer to the specified log file.
     */
    private void openWriter()
    {
        char fs = File.separatorChar;
        logDir = logDir.replace('/', fs);
        logDir = logDir.replace('\\', fs);
        path = logDir + fs + name;
        // The name must contain a dot, or substring throws StringIndexOutOfBoundsException. For
        // "logs/app.log", base is "logs/app" and ext is ".log".
        String ext  = path.substring(path.lastIndexOf('.'));
        String base = path.substring(0, path.lastIndexOf('.'));
        File f = new File(path); 
        // When locked, the first unlocked of app_a.log through app_y.log is used, and setting i to
        // 'z' ends the loop. If all are locked, the original path stays.
        if (fileIsLocked(f))
        {
            for (int i='a'; i<='y'; i++)
            {
                f = new File(base + '_' + (char)i + ext);
                if (!fileIsLocked(f))
                {
                    path = base + '_' + (char)i + ext;
                    i = 'z';
                }
            }   
        }
        // When not appending, unlocked lettered files and then the main file are shifted into
        // numbered backups so the new log starts empty.
        if (!appendToFile)
        {
            for (int i='a'; i<='y'; i++)
            {
                f = new File(base + '_' + (char)i + ext);
                if (f.exists() && !fileIsLocked(f))
                    renameFile(base, i, ext);
            }
            f = new File(path);
            if (f.exists())
                renameFile(base, 0, ext);
        }
        f = new File(path);
        if (f.exists() && !appendToFile)
        {
            //  If the renames didn't succeed, append to the
            //  existing log file instead of starting a new one.
            System.err.println("Rename on [" + path + "] didn't succeed....will append to file instead.");
        }
        // A file that exists but cannot be written leaves writer null, which sends output to
        // System.out.
        if (!f.exists() || f.canWrite())
        {
            currentFileSize = f.length();
            try
            {
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(path, (appendToFile || f.exists())), LocaleMgr.getExternalDefaultEncoding())));
                String header = "Logging started at " + new Date() + "\n\n";
                writer.write(header);
                currentFileSize += header.length();
            }
            catch(Exception e)
            {
                e.printStackTrace(System.out);
            }
        }
        isOpen = true;
    }

    /**
     * This method resizes the size of the log file to remove older entries.
     */
    private void resizeFile()
    {
        // Keeps the newest characters. Example: 1000 on disk, a 200-character s and maxLogSize
        // 1100 give 1200. With resizeLogSize 800, 400 are skipped and 600 copied, and after s is
        // written the file holds 800.
        writer.flush();
        writer.close();
        File f = new File(path);
        f.renameTo(new File(path+".bak"));
        try
        {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path+".bak"), LocaleMgr.getExternalDefaultEncoding()));
            for (int i=0; i<(currentFileSize-resizeLogSize); i++)
            {
                reader.read();
            }
            int    read;
            writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                                     new FileOutputStream(path, false), LocaleMgr.getExternalDefaultEncoding())));
            while ((read = reader.read()) != -1)
                writer.write(read);
            reader.close();
            currentFileSize = resizeLogSize;
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
            writer.close();
            try
            {
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                                         new FileOutputStream(path, true), LocaleMgr.getExternalDefaultEncoding())));
            }
            catch (Exception e2)
            {
                e2.printStackTrace(System.err);
            }
        }
        new File(path+".bak").delete();
    }

    /**
     * The renameFile method renames log files when a new
     * log file needs to be created.
     * @param basePath  The root name of the file.
     * @param append The number to append to the file (sequential from 0-n)
     * @param ext The extension of the file name.
     */
    public void renameFile(String basePath, int append, String ext)
    {
        // append 0 is the unsuffixed file, 'a' to 'y' a lettered file, and 1 upward a numbered
        // backup. Unsuffixed and lettered files move to _1, and _n moves to _n+1.
        String appendStr = "";
        if (append >= 'a')
            appendStr = "_" + (char)append;
        else if (append > 0)
            appendStr = "_" + append;
        int nextAppend;
        if (append >= 'a' || append == 0)
            nextAppend = 1;
        else
            nextAppend = append+1;
        
        String fromFile = basePath + appendStr + ext;
        String toFile = basePath + '_' + nextAppend + ext;
        // A target at or above keepPrevLogNum is deleted rather than shifted. With 3, app_3.log is
        // dropped, _2 becomes _3, _1 becomes _2, and app.log becomes _1. With 0 or 1, one backup
        // is kept.
        if (nextAppend >= keepPrevLogNum && new File(toFile).exists())
            if (!new File(toFile).delete())
            {
                System.err.println("LOGGERMGR:  Delete failed [" + toFile + "]");
            }
        // An occupied target is shifted up first, so the chain moves from the highest number down.
        if (new File(toFile).exists())
            renameFile(basePath, nextAppend, ext);
        if (!new File(fromFile).renameTo(new File(toFile)))
        {
            System.err.println("LOGGERMGR:  Rename failed [" + fromFile + "]->[" + toFile + "]");
        }
    }

    /**
     * Detects if a particular file is locked.  Tests this by
     * renaming the file and then renaming it back.
     * @param f The file to check for locks.
     * @return True if the file has a lock on it.
     */
    public boolean fileIsLocked(File f)
    {
        // A missing file counts as unlocked. Any file the platform refuses to rename counts as
        // locked.
        if (!f.exists())
            return false;
        boolean isLocked = true;
        String oldPath = f.getAbsolutePath();
        String newPath = oldPath + ".x";
        if (f.renameTo(new File(newPath)))
        {
            isLocked = false;
            new File(newPath).renameTo(new File(oldPath));
        }
        return isLocked;
    }

    /**
     * Close the file being written to, freeing up resources.
     */
    public void destroy()
    {
        if (writer != null)
        {
            writer.flush();
            writer.close();
        }
    }

    /**
     * A helper method that returns the value of the setting with the
     * specified name.
     * @param settings  The Map containing settings.
     * @param name The String key to retrieve.
     * @exception  LoggerCfgException  Thrown if a required parameter is missing from the XML file.
     */
    public static String getSetting(Map settings, String name) 
        throws LoggerCfgException
    {
        String s = (String)settings.get(name);
        if (s == null)
            throw new LoggerCfgException("Required attribute missing from <LogFile> element:  " + name);
        return s;
    }
}
