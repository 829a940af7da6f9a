package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.results;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.ClassPathElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.JarElement;
import com.ibm.assetlocator.javaProcessor.javaLayer.scope.Scope;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.toad.cfparse.ClassFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * build a HierarchyGraph for a given ClassPath
 */

public class HierarchyGraphFactory {
    /**
     * Replaces path separators and ':' in a location, so the whole location becomes one flat file
     * name inside the hg home directory.
     */
    public final static char SEPARATOR_CHAR = '#';
    public final static String HG_EXTENTION = ".hg";

    /**
     * logger.
     */
    protected static Logger logger = LoggerMgr.getMainLogger();

    /**
     * build a HierarchyGraph for the scope.
     * The hash value of the hg matches an existing hg from hgHome
     * directory, buildHG will try to load the exiting hg and reuse
     * it.
     * @param scope scope
     * @return a HierarchyGraph for the scope.
     * @exception JavaProcessorException
     */
    public static HierarchyGraph buildHG(Scope scope)
                                         throws JavaProcessorException
    {
        // Each class path element gets its own cached hg file, and the graphs are merged in class
        // path order.
        List cp = scope.getUnifiedClassPath();
        String hgHomeName = scope.getHGHome();
        AssertUtil.doAssert(hgHomeName != null);
        AssertUtil.doAssert(!hgHomeName.equals(""));
        HierarchyGraph hg = null;
        List needToAnalyze = new LinkedList();

        Iterator cpElems = cp.iterator();
        while (cpElems.hasNext()) {
            ClassPathElement elem = (ClassPathElement)cpElems.next();
            logger.log(3,
                       "@@@hg for "+elem.getLocation()+":  ");
            // The hash comes from timestamps, so a changed jar or class file gives a new file name
            // and a rebuilt graph instead of reusing the old file.
            int hash = getHGHash(elem);
            String hgFileName = getHGFileName(elem, hash);
            File hgFile = new File(hgHomeName+File.separator+hgFileName);
            HierarchyGraph newHG = null;
            if (hgFile.exists()) {
                try {
                    logger.log(3, "@@@reading...");
                    newHG = new HierarchyGraph(new FileInputStream(hgFile));
                    logger.log(3, "@@@Done!!!");
                } catch(IOException e) {
                    throw new JavaProcessorException(e);
                }
            } else {
                // needToAnalyze holds only this element and is cleared below, so each graph is
                // built from exactly one element.
                needToAnalyze.add(elem);
                logger.log(3, "@@@building...");
                newHG = buildHG(needToAnalyze);
                logger.log(3, "@@@Done!!!   ");
                needToAnalyze.clear();
                logger.log(3, "@@@writing...");
                // Saved under the hash-named file, so a later run with the same timestamps reads
                // it instead of rebuilding.
                newHG.write(hgFile);
                logger.log(3, "@@@Done!!!");
            }
            // The first graph becomes the result and later ones are merged into it; an empty class
            // path returns null.
            if (hg == null) {
                hg = newHG;
            } else {
                hg.addHG(newHG);
            }

            newHG = null;
        }

        return hg;
    }

    
    /**
     * get the hash value of the hg for a particular class path element (jar or dir)
     * @param elem class path element (jar or dir)
     * @return the hash value of the hg
     */
    static int getHGHash(ClassPathElement elem) {
        // A jar hashes its own last-modified time with Long.hashCode, (int)(t ^ (t >>> 32)); for t
        // = 5 this is 5. A directory hashes the list of all its .class timestamps, so adding,
        // removing or touching a class file changes the value.
        if (elem instanceof JarElement) {
            long timeStamp = new File(elem.getLocation()).lastModified();
            return (new Long(timeStamp)).hashCode();
        } else {
            Vector timeStamps = new Vector();
            getTimeStamps(new File(elem.getLocation()), timeStamps);
            return timeStamps.hashCode();
        }
    }

    //depth first traverse.
    private static void getTimeStamps(File dir, Vector timeStamps) {
        // Class files of a directory are added before its subdirectories are visited, and this
        // order is part of the hash.
        File[] classFiles = dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    if (pathname.getName().endsWith(".class"))
                        return true;
                    else
                        return false;
                }
            });
        if (classFiles == null) {
            return;
        }
        for (int i = 0; i < classFiles.length; i++) {
            timeStamps.add(new Long(classFiles[i].lastModified()));
        }

        File[] subDirs = dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    if (pathname.isDirectory())
                        return true;
                    else
                        return false;
                }
            });
        for (int i = 0; i < subDirs.length; i++) {
            getTimeStamps(subDirs[i],timeStamps);
        }
    }


    /**
     * get the hg file name for a particular class path element.
     * @param elem class path element (jar or dir)
     * @return the hg file name associated with elem
     */
    static String getHGFileName(ClassPathElement elem) {
        return getHGFileName(elem, getHGHash(elem));
    }

    /**
     * get the hg file name for a particular class path element.
     * @param elem class path element (jar or dir)
     * @param hash hash of the class path element
     * @return the hg file name associated with elem
     */
    static String getHGFileName(ClassPathElement elem, int hash) {
        // Example: location "C:\lib\a.jar" with hash 42 gives "C##lib#a.jar#42.hg"; "/lib/a.jar"
        // gives "#lib#a.jar#42.hg". A negative hash keeps its '-' sign.
        String name = elem.getLocation().replace(File.separatorChar, SEPARATOR_CHAR);
        // Both slash kinds are replaced whatever the platform separator is.
        name = name.replace('/', SEPARATOR_CHAR);
        name = name.replace('\\', SEPARATOR_CHAR);
        name = name.replace(':', SEPARATOR_CHAR);
        name = name + SEPARATOR_CHAR + hash + HG_EXTENTION;
        return name;
    }

    /**
     * Build a HierarchyGraph for the given Class Path.
     * @param cp Class Path given as a List of jars and directories
     * Jar files may be .jar or .zip files.
     * @return a HierarchyGraph for the given Class Path
     * @exception JavaProcessorException
     */
    protected static HierarchyGraph buildHG(List cp)
                                         throws JavaProcessorException
    {
        TreeMap classToLocation = new TreeMap();
        // Walks from last to first, so for a class file name found in several elements, the
        // earliest element overwrites the rest and wins. The TreeMap also makes nodes get added in
        // sorted name order.
        for (int i=cp.size()-1; i>=0;i--) {
            ClassPathElement element = (ClassPathElement)cp.get(i);
            Iterator classfiles = element.getClassFiles();//from the last to the first
            while (classfiles.hasNext()) {
                classToLocation.put(classfiles.next(),element);
            }
        }
        HierarchyGraph hg = new HierarchyGraph();
        ClassFile cfile;
        Iterator classfiles = classToLocation.keySet().iterator();
        int index = 0;//DEBUG
        try {
            while (classfiles.hasNext()) {
                String fileName=(String)classfiles.next();
                ClassPathElement elem = (ClassPathElement)classToLocation.get(fileName);
                // Each class file stream is closed right after parsing, so open streams do not
                // pile up across many classes.
                InputStream cfInput = new BufferedInputStream(elem.getClassFileInputStream(fileName));
                try {
                    cfile = new ClassFile(cfInput);
                } finally {
                    cfInput.close();
                }
                hg.addNode(cfile);
                // Logs progress once every 100 class files.
                if (index%100 == 0) {logger.log(3, "scaned "+index);}//DEBUG
                index++;//DEBUG
            }

            logger.log(3, "building down going edges...");//DEBUG
            // Called once, after every node has been added.
            hg.buildDownGoingEdges();

        } catch (Exception e) {
            // Any failure, including a single unreadable class file, aborts the whole build.
            throw new JavaProcessorException(e);
        }
        return hg;
    }

}
