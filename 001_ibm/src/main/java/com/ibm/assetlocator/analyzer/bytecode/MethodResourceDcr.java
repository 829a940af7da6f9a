/*
 * Descriptor that sends a parsed class file to method analysis; the base class holds the class
 * file and ID, and this class supplies the "Methods" type, which is also its name.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.toad.cfparse.ClassFile;

public class MethodResourceDcr extends MembersResourceDcr
{
   /**
    * Ctor
    */
   public MethodResourceDcr(ClassFile classFile, String id)
   {
      super(classFile, id);
   }

   /**
    * @see com.ibm.assetlocator.analyzer.bytecode.MembersResourceDcr#getAnalyzerType()
    */
   protected String getAnalyzerType()
   {
       return "Methods";
   }

   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getDisplayName()
    */
   public String getDisplayName()
   {
      // The string content doesn't make sense.
      return "";
   }
}
