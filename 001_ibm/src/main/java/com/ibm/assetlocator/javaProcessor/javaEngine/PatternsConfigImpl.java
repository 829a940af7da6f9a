package com.ibm.assetlocator.javaProcessor.javaEngine;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.engine.PatternsConfig;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.InterestingPattern;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.impl.JavaInterestingPattern;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.xml.XMLParser;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * This class represents an instance of a patternConfig XML file with its java patterns -
 * InterestingPatterns. 
 * This class is set up with a path to an XML config file, 
 * points the DTD in the file's DOCTYPE to itself, and uses DOM to parse
 * the entire JavaInterestingPatterns config file and creates a list of {@link JavaInterestingPattern} objects. 
 * When a JavaInterestingPatterns instance wants to get (all its) interesting java patterns, it returns them.
 */
public class PatternsConfigImpl implements PatternsConfig {
      
    /**
     * Filled by getJavaInterestingPatterns on first use; null means not built yet.
     */
    protected InterestingPattern[] interestingPatterns;

    /**
     * One root element per input stream, in the same order as the stream array.
     */
    protected Element[] elements;


    //Patterns configuration file related:
    // XPaths for getting the values from the xml tree of the root element
    private static final String JavaPatternsXPATH = "InstructionsSequence";


    /**
     * Constructs a {@link PatternsConfig}, from the given {@link Class}'s resource location
     * @param configClass Base of the config path.
     * @param relURL  The path of a configuration file
     * (defined by your config file DTDs,
     * must be the format of {@link Class#getResource Class.getResource} argument, e.g. "data/PatternConfig.dtd")
     * for XML file, or any other unique DB key for other persistent storage.
     * @param patternsConfiguration array of patterns configuration input streams. 
     * @throws JavaProcessorException in case of a failure.
     */
    public PatternsConfigImpl(Class configClass, String relURL, InputStream[] patternsConfiguration) throws JavaProcessorException
    {
        AssertUtil.pre(configClass != null);
        AssertUtil.pre(relURL != null);     
	    AssertUtil.pre(patternsConfiguration != null);
	    AssertUtil.pre(patternsConfiguration.length > 0);
		// Parsing happens here, so a bad file fails construction. Subclasses can rely on elements
		// being set once this constructor returns.
		elements = getRootElements(configClass, relURL, patternsConfiguration);
    }
    
    

    
    /**
     * Returns all the java interesting Patterns, building them from the
     * configuration on the first call.
     * 
     * @return the array of {@link InterestingPattern} instances of this configuration.
     */
    public InterestingPattern[] getJavaInterestingPatterns() throws JavaProcessorException {
        // Built once; later calls return the same array instance.
        if (interestingPatterns == null)
            interestingPatterns = getInterestingPatterns();
        return interestingPatterns;
    }
    
    /**
     * Constructs the array of {@link InterestingPattern} instances from the configuration xmls.
     * @return the array of {@link InterestingPattern} instances from the configuration xmls.
     * @throws JavaProcessorException
     */
    public InterestingPattern[] getInterestingPatterns() throws JavaProcessorException {
        // Collected in a HashSet, so the resulting array does not follow file order. Duplicates
        // are dropped only as far as JavaInterestingPattern's equals treats them as equal.
        Set tempInterestingPatterns = new HashSet();
        try {  
            for (int i=0; i < elements.length; i++) {
                Element[] javaPatternsElement = XPathUtil.getChildren(elements[i], JavaPatternsXPATH);
                
                //create the interesting patterns
                for (int j=0; j < javaPatternsElement.length; j++) {
                    tempInterestingPatterns.add(new JavaInterestingPattern(javaPatternsElement[j]));
                }                
            }    // for      
        }
        catch (Exception e) {
            throw new JavaProcessorException(MsgMgr.dmh7290e(),e);
        } 
        // A configuration with no InstructionsSequence elements gives a zero-length array, not
        // null, so it is still cached.
        return (InterestingPattern[])tempInterestingPatterns.toArray(new InterestingPattern[0]);
    }

    /**
     * Init and returns a a list of {@link Element}'s from the given patternsConfiguration array
     * @param configClass Base of the config path.
     * @param relURL  The path of a configuration file
     * (defined by your config file DTDs,
     * must be the format of {@link Class#getResource Class.getResource} argument, e.g. "data/PatternConfig.dtd")
     * for XML file, or any other unique DB key for other persistent storage.
     * @param patternsConfiguration array of patterns configuration input streams.
     * @return a list of {@link Element}'s from the given patternsConfiguration array
     * @throws JavaProcessorException
     */
    private Element[] getRootElements(Class configClass, String relURL, InputStream[] patternsConfiguration) throws JavaProcessorException {

        Element[] eArr = new Element[patternsConfiguration.length];

        for (int i = 0; i < patternsConfiguration.length; i++) {
            try {
                // The stream is rewound before parsing, so it must support reset, such as a
                // ByteArrayInputStream or a stream marked beforehand. Otherwise reset throws an
                // IOException and the configuration is rejected.
                patternsConfiguration[i].reset();
                eArr[i] = initConfig(configClass, relURL, patternsConfiguration[i]);
            }
            catch (IOException e) {
                throw new JavaProcessorException(e);
            }
            try {
                // Each stream is closed once parsed, so callers cannot read it again afterwards.
                patternsConfiguration[i].close();
            }
            catch (IOException e) {
                throw new JavaProcessorException(e);
            }

        }
        return eArr;
    }

    /**
     * Inits an Element with the given input stream and returns it.
     * @param configClass Base of the config path.
     * @param relURL  The path of a configuration file
     * (defined by your config file DTDs,
     * must be the format of {@link Class#getResource Class.getResource} argument, e.g. "data/PatternConfig.dtd")
     * for XML file, or any other unique DB key for other persistent storage.
     * @param patternsConfiguration input streams to get the XML config from.
     * @return an {@link Element} from the given input stream.
     * @throws JavaProcessorException in case of a failure.
     */
    protected Element initConfig(Class configClass, String relURL, InputStream patternsConfiguration) throws JavaProcessorException {
        Element eJ2eePatterns;

        try {
            XMLParser xmlParser = new XMLParser(patternsConfiguration);
            // Use validation
            xmlParser.setValidating(true);
            // The DOCTYPE's DTD is resolved through configClass and relURL, and validation is on,
            // so a file that does not match its DTD is rejected.
            xmlParser.configEntityResolver(configClass, relURL);
            eJ2eePatterns = xmlParser.getRootElement();
        }
        catch (Exception e) {
            // The message names the config class and relURL to identify which configuration failed
            // to load.
            throw new JavaProcessorException(MsgMgr.dmh7615e(configClass.getName(), "PatternsConfigImpl", relURL),e);
        }

        return eJ2eePatterns;
    }
    
    
}
