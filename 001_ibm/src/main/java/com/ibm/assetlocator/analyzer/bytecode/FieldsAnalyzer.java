/*
 * Turns each field declared in a parsed class file into its own analyzed resource. analyzeResource
 * accepts only a member descriptor and takes the class file it wraps. For each entry of the field
 * list it builds a resource from the descriptor's URI and physical ID, then has registerField fill
 * in the name, type and access flags. A class with no fields yields an empty collection.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.FieldInfo;
import com.ibm.toad.cfparse.FieldInfoList;

/**
 * Used for analyzing and storing Java fields.
 */
public class FieldsAnalyzer extends Analyzer
{
   public FieldsAnalyzer(AnalyzerDescriptor ad)
   {
      super(ad);
   }

   /**
    * @see com.ibm.assetlocator.analyzer.Analyzer#isAnalyzerChangingContext()
    */
   public boolean isAnalyzerChangingContext()
   {
      return false;
   }
	
   /**
    * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(ResourceDescriptor, AnalysisContext)
    */
   public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc, AnalysisContext context) 
       throws BadResourceException
   {
      // The cast below needs a member descriptor, because only that type exposes the wrapped class
      // file; any other descriptor fails this precondition.
      AssertUtil.pre(resourceDesc instanceof MembersResourceDcr,
                     "Not a Resource" + resourceDesc.getClass().getName());
	  
      MembersResourceDcr resource = (MembersResourceDcr) resourceDesc;
      AnalyzedResourceCollection analyzedResources = new AnalyzedResourceCollection();
		
      ClassFile classFile = resource.getClassFile();

      FieldInfoList flist = classFile.getFields();
      FieldInfo f;
		
      for(int i = 0; i < flist.length(); ++i)
      {
         f = flist.get(i);
         // Each field gets a fresh resource, but all of them share the URI and physical ID of the
         // one descriptor.
         AnalyzedResourceDO r = 
             new AnalyzedResourceDO(this, 
                                    getURI(resourceDesc), 
                                    getPhysicalID(resourceDesc, context), 
                                    context);
		 
         registerField(r, f, classFile);
         analyzedResources.addAnalyzedResource(r);
      }
      return analyzedResources;
   }

   /**
    * Register the field 
    * @param r the analyzed resource
    * @param f the field we are analyzing
    * @param c the class we are analyzing
    */
   private void registerField(AnalyzedResourceDO r, FieldInfo f, ClassFile c)
   {
      // FULL_NAME qualifies the field with its class: a field count in class a.B gives
      // "a.B.count".
      r.setSemanticFeature("FULL_NAME", c.getName() + '.' + f.getName());
      r.setSemanticFeature("NAME",   f.getName());
      r.setSemanticFeature("TYPE",   f.getType());
      r.setSemanticFeature("ACCESS", new Integer(f.getAccess()));
   }
}
