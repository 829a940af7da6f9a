package com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.ConfigException;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.logger.LoggerMgr;
import com.ibm.dmh.msg.MsgMgr;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/** 
 * Based on the resource "javaProcessorConfig.xml", this 
 * class gets the appropriate analysis parameters that are passed
 * into JAN.  It can also configure the Java processor as required
 * (e.g., what kinds of files can be extracted).
 */
public class JavaProcessorConfiguration {

    private static final String JAVA_PROCESSOR_CONFIG_FILE =
        "javaProcessorConfig.xml";

    private static final String EXTRACTABLES_XPATH = "FileTypes/Extractable/@type";
    private static final String JAN_XPATH1 = "JANConfiguration/";
    private static final String JAN_XPATH2 = "/@value";

    protected static Element rootElement;
    protected static List extractable;

    static {
        try {
            new JavaProcessorConfiguration();
        } catch (ConfigException e) {
            LoggerMgr.getMainLogger().log (
                1, MsgMgr.dmh7353e(e.toString()));
        }
    }

    /**
     * @throws ConfigException
     */
    public JavaProcessorConfiguration() throws ConfigException {

        // A non-null rootElement means the file is already loaded, so later constructions do
        // nothing.
        if (rootElement != null) {
            return;
        }

        // The file name is relative, so the resource is looked up in this class's own package.
        XMLParser parser = new XMLParser(
        (javaProcessorConfigurationClass == null ?
            (javaProcessorConfigurationClass =
            class$("com.ibm.assetlocator.javaProcessor.javaLayer.analysis.jan.operation.JavaProcessorConfiguration")) :
            javaProcessorConfigurationClass).getResourceAsStream(
            JAVA_PROCESSOR_CONFIG_FILE));
        try {
            rootElement = parser.getRootElement();
        } catch (AssetLocatorException e) {
            throw new ConfigException(e);
        }
    }

    /**
     * Determine if a filename represents a class file.
     * 
     * @param filename the name of the file under consideration.
     * @return true iff the file is a class file.
     * @throws JavaProcessorException
     */
    public static boolean isClassfile(String filename)
    throws JavaProcessorException {
        // The suffix match is case-sensitive, so "A.CLASS" is not treated as a class file.
        return filename.endsWith(".class");
    }

    /**
     * Determine if a filename represents a file that can be
     * unpacked, judged by its extension.
     * 
     * @param filename the name of the file under consideration.
     * @return true iff the file can be unpacked.
     * @throws JavaProcessorException
     */
    public static boolean isExtractable(String filename)
        throws JavaProcessorException
    {
        // The extractable types are read once on first use and then cached.
        if (extractable == null) {
            try {
                String[] types = XPathUtil.getIndexedStringProperty(rootElement,
                    EXTRACTABLES_XPATH);
                extractable = Arrays.asList(types);
            } catch (AssetLocatorException e) {
                throw new JavaProcessorException(MsgMgr.dmh7351e(), e);
            }
        }

        String extension = getClassExtension(filename);
        // The comparison uses the text after the last dot and is case-sensitive. For example,
        // "lib/a.jar" is matched as "jar".
        return extractable.contains(extension);
    }

    // Returns the text after the last dot, or the whole name if there is none.
    private static String getClassExtension(String fileName) {
        int index;

        // A name without a dot is compared whole. With several dots only the last part counts, so
        // "a.tar.gz" gives "gz".
        if ((index = fileName.lastIndexOf('.')) == -1) {
	    return fileName;
        }
        return fileName.substring(index+1);
    }

    public static boolean getJanBooleanValue(String type)
        throws JavaProcessorException
    {
        try {
            return XPathUtil.getBooleanProperty(rootElement, JAN_XPATH1 + type + JAN_XPATH2);
        } catch (AssetLocatorException e) {
            throw new JavaProcessorException(MsgMgr.dmh7351e(), e);
        }
    }

    public static String getJanStringValue(String type)
        throws JavaProcessorException
    {
        try {
            return XPathUtil.getStringProperty(rootElement, JAN_XPATH1 + type + JAN_XPATH2);
        } catch (AssetLocatorException e) {
            throw new JavaProcessorException(MsgMgr.dmh7352e(type), e);
        }
    }

    /**
     * Record the JAN configuration
     */
    public static void logConfig(String s) {
        JanLogger.printScopeConfiguration(s);
    }

    /** 
     * Test harness.
     */
    public static void main(String[] arg) throws Exception {

        new JavaProcessorConfiguration();
        System.out.println(isExtractable("myclass.jar"));
        System.out.println(isExtractable("myclass.zip"));
        System.out.println(isExtractable("myclass.jar"));
        System.out.println(isClassfile("a.class"));
        System.out.println(getJanBooleanValue("eagerEHG"));
        System.out.println(getJanStringValue("hgConstruction"));
    }
    
    static Class javaProcessorConfigurationClass;
    
    static Class class$(String className) {
    	try { return Class.forName(className); }
    	catch (ClassNotFoundException e)
    	{ throw new NoClassDefFoundError(e.getMessage()); }
    }
}
