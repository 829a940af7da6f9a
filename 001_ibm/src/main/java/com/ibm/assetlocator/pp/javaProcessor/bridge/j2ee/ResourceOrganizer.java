/*
 * Extracts EAR archives into a temporary directory and maps the temporary locations of nested
 * archives, and of each WAR's WEB-INF/classes and WEB-INF/lib folders, back to their original
 * locations inside the archive. All state is static: init creates the directory, reads the archive
 * separator from configuration and creates the mapping, and extractJarToDir and getOriginLocation
 * assert that init has run. flush clears everything, so init is needed again. Extraction fills the
 * mapping through CustomDirectorySaveStartegy, and getOriginLocation translates a temporary path
 * back.
 */
package com.ibm.assetlocator.pp.javaProcessor.bridge.j2ee;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.util.AnalyzersUtil;
import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.AssetNotFoundException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.pathaccess.PathAccess;
import com.ibm.dmh.logger.Logger;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.etools.j2ee.commonarchivecore.Archive;
import com.ibm.etools.j2ee.commonarchivecore.EARFile;
import com.ibm.etools.j2ee.commonarchivecore.WARFile;
import com.ibm.etools.j2ee.commonarchivecore.exception.SaveFailureException;
import com.ibm.etools.j2ee.commonarchivecore.strategy.DirectorySaveStrategyImpl;
import com.ibm.etools.j2ee.commonarchivecore.strategy.SaveStrategy;
import com.ibm.etools.j2ee.commonarchivecore.util.ArchiveUtil;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ResourceOrganizer {

    private static String        tempDir;

    private static String        wasHome;

    /**
     * Keys are lower-cased temporary paths in PathAccess form; values are original paths joined
     * with archiveSeparator.
     */
    private static Map           temp2Origin;

    private static boolean       initFlag      = false;

    private static String        archiveSeparator;
    
    private static Logger logger = null;

    public static void flush(){
        tempDir = null;
        wasHome = null;
        temp2Origin = null;
        initFlag = false;
        archiveSeparator = null;
        logger = null;
    }
    
    /**
     * Requires a non-null tempDirectory and a non-blank wasHome, and creates the directory with
     * its parents. Calling init again replaces the mapping, so locations from earlier extractions
     * no longer resolve.
     */
    static void init(String tempDirectory, String wasHome) {
        AssertUtil.pre(tempDirectory != null, "tempDirectory==null");
        AssertUtil.pre(wasHome != null, "wasHome==null");
        AssertUtil.pre(!wasHome.trim().equals(""), "wasHome.equals(\"\")");

        File file = new File(tempDirectory);
        file.mkdirs();

        ResourceOrganizer.tempDir = tempDirectory;
        ResourceOrganizer.wasHome = wasHome;

        temp2Origin = new HashMap();

        archiveSeparator = ConfigMgr.get("InternalConfiguration.SeparatingChars.EXTRACTOR_SEPARATOR");
        logger = LoggerMgr.getMainLogger();

        initFlag = true;

    }

    /**
     * @param jarPath
     *            Path of jar Assumption - the file is jar that is setup under this directory.
     * @return the directory the jar was extracted to
     * @throws JavaProcessorException
     */
    public static String extractJarToDir(String jarPath) throws JavaProcessorException {
        AssertUtil.pre(jarPath != null && !jarPath.trim().equals(""), jarPath);
        AssertUtil.pre(new File(jarPath).isFile(), jarPath);

        AssertUtil.pre(initFlag, "initFlag==false");

        // Uses the file name after the last slash as the extraction folder, e.g. tempDir /tmp/x
        // and jarPath /data/app.ear give /tmp/x/app.ear.
        int index1 = jarPath.lastIndexOf('/') + 1;
        int index2 = jarPath.lastIndexOf('\\') + 1;
        String targetLocation = new StringBuffer().append(tempDir).append(File.separator).append(
                jarPath.substring(((index1 > index2) ? index1 : index2))).toString();
        
        EARFile earfile = null;
        try {

            // The created archive is cast to EARFile, so jarPath must be an enterprise archive;
            // creation and save failures both get the same message, and an opened archive is
            // closed either way.
            earfile = (EARFile) AnalyzersUtil.createArchiveFile(new File(jarPath));
            CustomDirectorySaveStartegy saveStrategy = new CustomDirectorySaveStartegy(targetLocation,
                    temp2Origin, jarPath, archiveSeparator);
            earfile.save(saveStrategy);
            return targetLocation;
        }
        catch (SaveFailureException e) {
            throw new JavaProcessorException(MsgMgr.dmh5890e(tempDir,targetLocation, jarPath), e);
        }
        catch (BadResourceException e) {
            throw new JavaProcessorException(MsgMgr.dmh5890e(tempDir,targetLocation, jarPath), e);
        }
        finally {
            if (earfile != null)
                earfile.close();
        }
    }

    /**
     * @param tempLocation
     * @return the original location mapped to the temporary location
     * @throws AssetNotFoundException
     */
    public static String getOriginLocation(String tempLocation) throws AssetNotFoundException {
        AssertUtil.pre(initFlag, "initFlag==false");

        // Normalised like the stored keys (lower-cased, then in PathAccess form), so case
        // differences do not matter; an unknown location raises AssetNotFoundException.
        String location = (String) temp2Origin.get(new PathAccess(tempLocation.trim().toLowerCase()).toString());
        if (location == null){
            
            throw new AssetNotFoundException(tempLocation);           
        }
       

        return location;
    }

    /**
     * Saves archive contents into a directory and records the mapping from the temporary
     * locations to the original locations inside the archive.
     */
    public static class CustomDirectorySaveStartegy extends DirectorySaveStrategyImpl {
        /**
         * This map is handed on to every nested strategy, so the whole tree of extracted archives
         * fills one map.
         */
        private Map tempToOrigin;

        /**
         * Holds the original location of the archive being saved, e.g. /data/app.ear; for a nested
         * web.war it is that path, then the separator, then web.war.
         */
        private String origDir;

        private String archiveSeparator;
        
        

        public CustomDirectorySaveStartegy(String directory, Map mapping, String originalDirectory,
                String separator) {
            super(directory, 2);
            this.tempToOrigin = mapping;
            this.origDir = originalDirectory.trim();
            this.archiveSeparator = separator;
        }

        /**
         * Records this archive's mapping, adds WEB-INF/classes and WEB-INF/lib entries when it is
         * a WAR, and returns a child strategy that writes into the nested folder and extends
         * origDir by the separator and the URI.
         */
        protected SaveStrategy createNestedDirectoryStrategy(Archive archive) {
            String s = ArchiveUtil.getOSUri(this.getDirectoryName(), archive.getURI());
            this.setTempToOrigin(archive);
           
            if (archive instanceof WARFile){        
            
                // E.g. folder /tmp/x/app.ear and URI web.war map the lower-cased key
                // /tmp/x/app.ear/web.war/web-inf/classes to /data/app.ear, separator, web.war,
                // separator, WEB-INF/classes.
                this.tempToOrigin.put(new PathAccess(new StringBuffer(ArchiveUtil.getOSUri(
                        this.getDirectoryName().trim(), archive.getURI().trim())).append(File.separator).append(
                                WEBINF_CLASSES).toString().toLowerCase()).toString(), new PathAccess(new StringBuffer(
                                        this.origDir).append(this.archiveSeparator).append(archive.getURI().trim()).append(
                                                this.archiveSeparator).append(WEBINF_CLASSES).toString()).toString());
                
                this.tempToOrigin.put(new PathAccess(new StringBuffer(ArchiveUtil.getOSUri(
                        this.getDirectoryName().trim(), archive.getURI().trim())).append(File.separator).append(
                                WEBINF_LIB).toString().toLowerCase()).toString(), new PathAccess(new StringBuffer(
                                        this.origDir).append(this.archiveSeparator).append(archive.getURI().trim()).append(
                                                this.archiveSeparator).append(WEBINF_LIB).toString()).toString());
                
            }
            return new CustomDirectorySaveStartegy(s, this.tempToOrigin, new StringBuffer(this.origDir).append(
                    this.archiveSeparator).append(archive.getURI()).toString(), this.archiveSeparator);
        }

        private static final String WEBINF_CLASSES = new StringBuffer("WEB-INF").append(File.separator).append("classes").toString();
        
        private static final String WEBINF_LIB = new StringBuffer("WEB-INF").append(File.separator).append("lib").toString();
        /**
         * Add also the mapping information.
         */
        public void save(com.ibm.etools.j2ee.commonarchivecore.File file, InputStream is)
                throws SaveFailureException {
            // The entry is written first, and only entries that are archives add a mapping.
            super.save(file, is);
            if (file.isArchive())
                this.setTempToOrigin((Archive) file);
        }

        /**
         * Records the mapping for the nested archive before delegating to the default zip strategy.
         */
        protected SaveStrategy createNestedZipStrategy(Archive archive) throws IOException {
            this.setTempToOrigin(archive);
            return super.createNestedZipStrategy(archive);
        }

 
        /**
         * Maps the archive's lower-cased path under this strategy's folder to origDir plus
         * separator plus trimmed URI; a repeated URI overwrites the same key.
         */
        private void setTempToOrigin(Archive archive) {
            this.tempToOrigin.put(new PathAccess(ArchiveUtil.getOSUri(this.getDirectoryName().trim(),
                    archive.getURI().trim()).toLowerCase()).toString(), new PathAccess(new StringBuffer(
                            this.origDir).append(this.archiveSeparator).append(archive.getURI().trim()).toString()).toString());
        }

    }
}
