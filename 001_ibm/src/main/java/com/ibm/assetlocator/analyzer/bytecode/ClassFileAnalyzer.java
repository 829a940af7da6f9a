package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.LinksTypes;
import com.ibm.assetlocator.Resource;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.ScopeSpaceRegFunctor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.scopespace.JavaClassScopeSpace;
import com.ibm.assetlocator.tables.analyzers.ByteCodeClassTable;
import com.ibm.dmh.db.DbUtil;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.InterfaceList;
import com.ibm.toad.cfparse.utils.Access;
import com.ibm.wsaa.util.ConfigMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyzer for a single class file. It records class-level features. Under fine granularity it
 * also queues separate method and field analyses on the same parsed class.
 */
public class ClassFileAnalyzer extends Analyzer
{	
   /**
    * Granularity specifier - Allow for analysis of all levels - class, method, and field 
    */
   public static final int FINE_GRANULARITY = 1; 
   /**
    * Granularity specifieder - Allow for analysis of class level
    */
   public static final int COARSE_GRANULARITY = 2;

   /**
    * -1 means the value has not yet been read from configuration. getGranularityLevel replaces it
    * with FINE_GRANULARITY or COARSE_GRANULARITY.
    */
   private static int configuredGranularitylLevel = -1;/**<br><i>functions:</i>levei of configured details*/

   public ClassFileAnalyzer(AnalyzerDescriptor ad)
   {
      super(ad);
   }
	

   /**
    * Returns the configured granualarity level for this installation  
    * @return an integer symbolizing the level of information provided
    */
   public static int getGranularityLevel()
   {
      // Configuration is read on the first call only, so later changes to the setting are not
      // seen.
      if (configuredGranularitylLevel == -1)
      {
         String conf = ConfigMgr.get("AssetLocator.General.GranularityLevel", 
                                     "Fine");
                          
         // The value is trimmed and compared case-insensitively, so " FINE " gives fine. Any other
         // value, such as "medium", gives coarse.
         configuredGranularitylLevel = 
             conf.trim().toLowerCase().equals("fine")?FINE_GRANULARITY:COARSE_GRANULARITY;
      }
                   
      return (configuredGranularitylLevel);
   }
   

   /**
    * Analyze the class file and produce the analyzed resources and/or additional analysis per the descriptor.
    * @param resourceDesc on the resource to analyze
    * @param context describing the analysis
    * @return collection of analyzed resources
    * @exception BadResourceException the resource is not readable
    * @exception PersistencyHelperException
    */
   public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) 
	      throws BadResourceException, PersistencyHelperException
   {
      AnalyzedResourceCollection analyzedResources = new AnalyzedResourceCollection();
		
      ClassFile classFile = null;   
	   
      String uniqueId = null;
	  
      // Loaded by name on first use and kept in a static field for later calls.
      if (classFileDcrClass == null)
      {
         classFileDcrClass = 
              loadClass("com.ibm.assetlocator.analyzer.bytecode.ClassFileDcr");

      }         
 
      // A ClassFileDcr already holds a parsed class, so no stream is read. Any other descriptor is
      // cast to Resource and its contents are parsed here.
      if (classFileDcrClass.isInstance(resourceDesc))
      {
         ClassFileDcr classDcr = (ClassFileDcr) resourceDesc;
	   	   
         uniqueId   = classDcr.getUniqueID();
         classFile  = classDcr.getClassFile();
      }
      else
      {
         Resource resource = (Resource) resourceDesc;
	      uniqueId = resource.getUniqueID();
        
         InputStream contents = null;
         try
         {
            contents = resource.getContentsInputStream();
            classFile = new ClassFile(contents);
         }
         catch (IOException e)
         {
            // Read failures surface as BadResourceException, carrying the resource display name
            // and the original cause.
            throw new BadResourceException(
                        MsgMgr.dmh5194e(getClass().getName(), 
                                        resource.getDisplayName()), e);  
         } 
         finally
         {
            if (contents != null)
            {
               try
               {
                  contents.close();
               }
               catch (IOException e)
               {
                  // nothing more can be done with a stream that fails to close
               }
            }
         }
      }
	   
      AnalyzedResourceDO classResource = 
          new AnalyzedResourceDO(this, getURI(resourceDesc), getPhysicalID(resourceDesc, context), context);
		
      // Must run before registerClassInScopeSpace, which reads FULL_NAME back from classResource.
      writeClassData(classFile, classResource); 
	  
      analyzedResources.addAnalyzedResource(classResource);  
		
      registerClassInScopeSpace(classResource, context);
	  
      // Coarse granularity stops at the class level. Both member descriptors share this classFile
      // and uniqueId.
      if (getGranularityLevel() == FINE_GRANULARITY)
      {
         MethodResourceDcr methods_res_dcr = new MethodResourceDcr(classFile, uniqueId);
         classResource.addSemanticAdditionalAnalysis( 
              methods_res_dcr.getAnalyzerType(), methods_res_dcr, 
              LinksTypes.CONTAINMENT_MethodInByteCode, context);
      
         FieldResourceDcr fields_res_dcr = new FieldResourceDcr(classFile, uniqueId);
         classResource.addSemanticAdditionalAnalysis( 
              fields_res_dcr.getAnalyzerType(), fields_res_dcr, 
              LinksTypes.CONTAINMENT_FieldInByteCode, context);
      }
      
      return analyzedResources;
   }

   /**
    * Writes the class data to the analyzed resource.
    * @param classFile to be analyzed
    * @param classResource to be written with the data
    * @exception PersistencyHelperException 
    */
   private void writeClassData(ClassFile classFile, AnalyzedResourceDO classResource)
      throws PersistencyHelperException
   {
      String full_name = classFile.getName();
      // "java.util.Map" gives NAME "Map" and PACKAGE "java.util". A name with no dot keeps NAME
      // unchanged and gives PACKAGE "".
      int    full_name_dot = full_name.lastIndexOf('.');
        
      classResource.setSemanticFeature("NAME", 
                                       full_name_dot > 0 ? 
                                       full_name.substring(full_name_dot + 1) : full_name);
      classResource.setSemanticFeature("FULL_NAME", full_name);
      classResource.setSemanticFeature("PACKAGE", 
                                       full_name_dot > 0 ? full_name.substring(0, full_name_dot) : "");
      classResource.setSemanticFeature("SUPER_CLASS", classFile.getSuperName());
      
      classResource.setSemanticFeature("INTERFACE",   extractInterfaces(classFile.getInterfaces()));
        
      classResource.setSemanticFeature("CLASS_ACCESS", new Integer(classFile.getAccess()));
      
      Map values = new Hashtable();
      values.put("USED_CLASS_NAME", extractUsedClasses(classFile));
      classResource.setExternalSemanticFeature("DMH_CLSFIL_USDCLSS", values);       
        
      classResource.setSemanticFeature("SOURCE_NAME", classFile.getSourceFilename());
      
      // class type: 1 = interface, 2 = abstract class, 0 = normal class
      int class_type = Access.getClassAsString(classFile.getAccess()).indexOf("interface") >= 0 ?
                       ByteCodeClassTable.INTERFACE_TYPE : ByteCodeClassTable.CLASS_TYPE;
      // The abstract test runs only when the interface test failed. Interface access flags also
      // include abstract, so testing abstract first would give 2 for an interface.
      if (class_type == ByteCodeClassTable.CLASS_TYPE)
      {
         class_type = Access.getClassAsString(classFile.getAccess()).indexOf("abstract") >= 0 ?
                        ByteCodeClassTable.ABSTRACT_CLASS_TYPE : ByteCodeClassTable.CLASS_TYPE;
      }
      
      classResource.setSemanticFeature("CLASS_TYPE", new Integer(class_type));
   }

   /**
    * Converts interface list to a string representation.
    * @param interfaceList list to be converted
    */
   private String extractInterfaces(InterfaceList interfaceList) 
   {
      // Interface names are joined with the DbUtil separator. A class with no interfaces gives "".
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < interfaceList.length(); ++i) 
      {
         DbUtil.addValueSeparatedToField(sb, interfaceList.getInterfaceName(i));
      } 
      return sb.toString();
   }

   /**
    * Returns the classes referenced by this class
    * @param classFile to be examined
    */
   private List extractUsedClasses(ClassFile classFile) 
   {
      // The set drops duplicate constant pool entries, so the returned list holds each name once,
      // in no fixed order.
      Set s = new HashSet();
      ConstantPool cp = classFile.getCP();
      String temp = null;
		
      for (int i = 0; i < cp.length(); ++i) 
      {
         // 7 is the CONSTANT_Class tag
         if (cp.getType(i) == 7) 
         {
            temp = cp.getAsJava(i);
            // The class's own entry is left out.
            if (temp.equals(classFile.getName()) == false) 
            {
               // Array types are cut at the first '['. "java.lang.String[]" adds
               // "java.lang.String", and "int[][]" adds "int".
               if (temp.endsWith("]")) 
               {
                  s.add(temp.substring(0, temp.indexOf('[')));
               }
               else
               { 
                  s.add(temp);
               } 
            }
         }
      }
      return Arrays.asList(s.toArray());
   }
   
   /**
    * @see com.ibm.assetlocator.analyzer.Analyzer#isAnalyzerChangingContext()
    */
   public boolean isAnalyzerChangingContext() 
   {
      return false;
   }

   /**
    * Add the necessary data into the scope space object
    * @param classResource out input class resource
    * @param context the analysis context
    */
   private void registerClassInScopeSpace(AnalyzedResourceDO classResource, AnalysisContext context)
   {
      // The context must hold a JavaClassScopeSpace under "CURRENT_SCOPE_SPACE", otherwise the
      // cast throws ClassCastException.
      JavaClassScopeSpace scope_space = (JavaClassScopeSpace) 
           context.getContext("CURRENT_SCOPE_SPACE");
      
      String name = (String) classResource.getSemanticFeature("FULL_NAME");
   
      String extra_info =
             JavaClassScopeSpace.formatExtraInfo(classResource.getPhysicalAssetID());
   
      ScopeSpaceRegFunctor functor = new ScopeSpaceRegFunctor(classResource, name, extra_info, scope_space);
         
      // Registration is not done here. It is deferred to a functor that runs after the resource is
      // stored.
      classResource.addPostStoringFunctor(functor);
   } 


   /**
    * Set by analyzeResource on first use and null until then.
    */
   static         Class  classFileDcrClass;
   /**
    * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so callers need no
    * throws clause.
    */
   static private Class loadClass(String className)
   {
      Class cls = null;

      try
      {
         cls = Class.forName(className);
      }
      catch (ClassNotFoundException ex)
      {
         // not very useful to let ClassNotFoundException propagate
         throw new NoClassDefFoundError(ex.getMessage());
      }

      return cls;
   }
}
