package com.ibm.assetlocator.javaProcessor.j2eeEngine.patterns.impl;

import com.ibm.assetlocator.javaProcessor.JavaProcessorException;
import com.ibm.assetlocator.javaProcessor.bridge.Component;
import com.ibm.assetlocator.javaProcessor.bridge.j2eeBridge.J2eeServerBridge;
import com.ibm.assetlocator.javaProcessor.engine.Services;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollection;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.ComponentCollectionImpl;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators.ComponentLocator;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators.ComponentLocatorException;
import com.ibm.assetlocator.javaProcessor.j2eeEngine.componentLocators.ComponentLocatorImpl;
import com.ibm.assetlocator.javaProcessor.javaLayer.patterns.FoundPatternInfo;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.assetlocator.util.AssetLocatorException;
import com.ibm.assetlocator.util.xml.XPathUtil;
import com.ibm.dmh.msg.MsgMgr;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A map from pattern name to two components locator list (source/target). 
 * This map is created during the parsing of the patternsConfig (XML) 
 * configuration file. 
 * <br>
 * This is how a J2eePatterns instance look like:
 * 
 * <pre>
 * Key Vector Value
 * ____________________________________
 * ____________________________________
 * PatternName PossibleTargetComponen.. PossibleSourceComponents..  
 * -----------------------------------
 * EJB	ComponentRef tel 110	ComponentRef tel 111
 * ServletCTEJB	ComponentRef tel 110	ComponentRef servlet 110
 * 	ComponentRef tel 111
 * ServletCTJSP <...>	ComponentRef servlet 110
 * </pre>
 */
public final class ComponentsMap {

    
    /**
     * Maps componentName to its corresponding {@link ComponentLocator} .
     */
    private Map componentsMapping = new HashMap();
    
    /**
     * Maps patternName to its list of potentialSource components and its list of potentialTarget components
     */
    private Map /*<String,PatternSourceAndTarget>*/ patternsMapping = new HashMap();
    

    //J2eeEngine XML configuration file related:
    // XPaths for getting the values from the xml tree of the root element
    private static final String nameXPATH = "@name";
    private static final String verifierClassXPATH = "@verifierClass";
    private static final String componentXPATH = "J2eePatternInfo/Component";
    private static final String javaPatternXPATH = "J2eePatternInfo/JavaPatternRef";
    private static final String idXPATH = "@id";
    private static final String sourceXPATH = "PossibleSourceComponents/ComponentRef/@id";
    private static final String targetXPATH = "PossibleTargetComponents/ComponentRef/@id";

    
    
    /**
     * Holds one JavaPatternRef's id and the locators named by its PossibleSourceComponents and
     * PossibleTargetComponents refs, kept in the order the refs appear in the XML.
     */
    private static class PatternSourceAndTarget
    {
        String patternName;
        List/*<ComponentLocator>*/ sourceComponentLocator;
        List/*<ComponentLocator>*/ targetComponentLocator;
    }
    
    
    
    /**
     * constructs the map from the given input of XML elements.
     * @param services 
     * @param elements
     * @throws JavaProcessorException
     */
    ComponentsMap(Services services, Element[] elements) throws JavaProcessorException 
    {
        // parse the XML and create the mated objects
        try {
            // Each element is the root of one configuration file, and all files share the same two
            // maps. A file's components are registered before its patterns are read, so a pattern
            // can refer to components of its own file or of any earlier file.
            for (int i=0; i < elements.length; i++) {
                
                // Component List
                // create ComponentLocators from each <Component/> element
                Element[] componentNodes = XPathUtil.getChildren(elements[i], componentXPATH);
                for (int k=0; k < componentNodes.length; k++)
                {
                    String componentName = XPathUtil.getStringProperty(componentNodes[k], nameXPATH);
                    
                    //if the component is not in the map yet -> add it
                    if(!componentsMapping.containsKey(componentName))
                    {
                        ComponentLocator componentLocator = createComponentLocator(services, componentNodes[k]);
                        componentsMapping.put(componentName, componentLocator);                        
                    }              
                }
                
                // JavaPatternRef List
                Element[] javaPatternRefNodes = XPathUtil.getChildren(elements[i], javaPatternXPATH);
                
                for (int j=0; j < javaPatternRefNodes.length; j++)
                {
                    PatternSourceAndTarget source = new PatternSourceAndTarget();
                    // get pattern name
                    source.patternName = XPathUtil.getStringProperty(javaPatternRefNodes[j], idXPATH); 
                    
                    // Pattern ids must be unique across all configuration files; a repeated id
                    // aborts the whole construction.
                    if (patternsMapping.containsKey(source.patternName))
                    {
                        throw new JavaProcessorException(MsgMgr.dmh7224e(source.patternName));
                    }
                    
                    // The entry is stored before its lists are filled. The same object is filled
                    // in below, so the map holds the complete lists once this iteration ends.
                    patternsMapping.put(source.patternName,source);
                    
                    // for each pattern get the source components list 
                    String [] patternsComponentsId = XPathUtil.getIndexedStringProperty(javaPatternRefNodes[j], sourceXPATH);
                 
                                        
                    // A pattern with no source refs gets an empty list, so getSourceCandidates
                    // finds nothing and returns null for it.
                    source.sourceComponentLocator = new LinkedList();
                    
                    for (int k=0; k< patternsComponentsId.length; k++) {
                      
                        // The lookup only sees components registered so far, that is, from this
                        // file or earlier ones.
                        ComponentLocator componetLocator = (ComponentLocator) componentsMapping.get(patternsComponentsId[k]);
                                        
                        if (componetLocator == null) {
                            throw new JavaProcessorException(MsgMgr.dmh7220e());
                        }
                       //add the source componentLocator to the source componentLocator list of the new pattern instance
                        source.sourceComponentLocator.add(componetLocator);
                    } //for k
                        
                    
                    // for each pattern get the target components list 
                    patternsComponentsId = XPathUtil.getIndexedStringProperty(javaPatternRefNodes[j], targetXPATH);
                    source.targetComponentLocator = new LinkedList();                    
                    
                    for (int k = 0; k <patternsComponentsId.length; k++) {
                        
                        ComponentLocator componetLocator = (ComponentLocator) componentsMapping.get(patternsComponentsId[k]);
                        
                        if (componetLocator == null) {
                            throw new JavaProcessorException(MsgMgr.dmh7220e());
                        }
                        //add the target componentLocator to the target Locator list of the new pattern instance
                        source.targetComponentLocator.add(componetLocator);
                       
                    }// for k

                    
                }// for j
                
                
            } // for i
        }// try
        catch (AssetLocatorException e) {
            // XPath and locator-creation failures are reported as a single configuration error,
            // with the cause attached.
            throw new JavaProcessorException(MsgMgr.dmh7220e(),e);
        } 
    }

    /**
     * Returns ComponentIterator containing all source components of a given 
     * foundPattern that exist in the scope.
     * @param foundPattern The pattern to analyze.
     * @param serverBridge The scope to be analyzed.
     * @return ComponentIterator containing all source components of a given 
     * foundPattern that exist in the scope, or null if there are none. 
     */
    public ComponentCollection.ComponentIterator getSourceCandidates(FoundPatternInfo foundPattern, J2eeServerBridge serverBridge) throws JavaProcessorException {
 
        // Candidates from every source locator of the pattern are merged into one collection.
        ComponentCollection componentCollection = new ComponentCollectionImpl();
        
        // Go all over all potential components list
        ComponentLocator.ComponentLocatorIterator cIt = getSourceComponentLocators(foundPattern.getName());
        
        // Locators are visited in the order of the pattern's source ComponentRef elements.
        while (cIt.hasNext()) {
            ComponentLocator componentLocator = cIt.getNextLocator();
            //get all the components that are instances of componentType in the system.  
            componentCollection.addAll(componentLocator.belongAsSource(serverBridge, foundPattern));
        }

        // No candidates gives null rather than an empty iterator, so callers must check for null.
        return componentCollection.isEmpty() ? null : componentCollection.componentIterator();
    }

    /**
     * Returns ComponentIterator containing all target components of a given 
     * foundPattern that exist in the scope.
     * 
     * @param foundPattern The pattern to analyze.
     * @param serverBridge The scope to be analyzed.
     * @param source The source component of the pattern.
     * @return ComponentIterator containing all target components of a given 
     * foundPattern that exist in the scope, or null if there are none. 
     */    
    public ComponentCollection.ComponentIterator getTargetCandidates(FoundPatternInfo foundPattern, J2eeServerBridge serverBridge, 
            Component source ) throws JavaProcessorException {
        ComponentCollection componentCollection = new ComponentCollectionImpl();
        
        // Go all over all potential components list
        ComponentLocator.ComponentLocatorIterator cIt = getTargetComponentLocators(foundPattern.getName());
        
        while (cIt.hasNext()) {
            ComponentLocator componentLocator = cIt.getNextLocator();
            //get all the components that are instances of componentType in the system.  
            componentCollection.addAll(componentLocator.belongAsTarget(serverBridge, source, foundPattern));
        }

        // As with sources, an empty result is returned as null.
        return componentCollection.isEmpty() ? null : componentCollection.componentIterator();
    }

    /**
     * returns the {@link PatternSourceAndTarget} object which represents the  pattenName.
     * @param patternName the pattern name to lookup
     * @return a {@link PatternSourceAndTarget} object.
     */
    private PatternSourceAndTarget getJ2eePattern (String patternName) throws JavaProcessorException 
    {
        PatternSourceAndTarget patternST;
        // A null or empty name fails the precondition rather than being treated as an unknown
        // pattern.
        AssertUtil.pre(patternName != null && !patternName.equals("")); 
        if ((patternST = (PatternSourceAndTarget) patternsMapping.get(patternName)) == null)
        {
            // An unknown pattern name throws instead of yielding an empty iterator.
            throw new ComponentLocatorException(MsgMgr.dmh7222e(patternName)); 
        }        
        return patternST;    
    }
    
    /**
     * Returns an iterator over the source {@link ComponentLocator}s of the given pattern.
     * @param patternName the pattern for whom to return the {@link ComponentLocator}s.
     * @return an iterator over the source {@link ComponentLocator}s of the pattern.
     */
    ComponentLocator.ComponentLocatorIterator getSourceComponentLocators (String patternName) throws JavaProcessorException
    {
        return new ComponentLocatorImpl.ComponentLocatorIteratorImpl(getJ2eePattern(patternName).sourceComponentLocator.iterator());
    }
    
    /**
     * Returns an iterator over the target {@link ComponentLocator}s of the given pattern.
     * @param patternName the pattern for whom to return the {@link ComponentLocator}s.
     * @return an iterator over the target {@link ComponentLocator}s of the pattern.
     */
    ComponentLocator.ComponentLocatorIterator getTargetComponentLocators (String patternName) throws JavaProcessorException
    {
        return new ComponentLocatorImpl.ComponentLocatorIteratorImpl(getJ2eePattern(patternName).targetComponentLocator.iterator());
    }
   
    /**
     * Creates a ComponentLocator from the verifier class named by the given component element.
     * @param services the services to provide for the locator
     * @param componentNode the Element representing the component
     * @throws AssetLocatorException
     */ 
    private ComponentLocator createComponentLocator(Services services, Element componentNode) throws AssetLocatorException 
    {
        String verifierClass = XPathUtil.getStringProperty(componentNode, verifierClassXPATH); 
        
        // let's create the locator IoC style
        ComponentLocator locator;
        try {
            
            // verifierClass must name a class that Class.forName can load. It needs a public
            // constructor taking exactly one Services argument, and its instances must implement
            // ComponentLocator.
            Class verifier = Class.forName(verifierClass);
                
            Constructor cons = verifier.getConstructor(new Class[]{Services.class});
            locator = (ComponentLocator) cons.newInstance(new Object[]{services});

        } catch (Exception e) {
            throw new ComponentLocatorException(MsgMgr.dmh7223e(verifierClass), e);
        }             
        return locator;
    }
    
}
