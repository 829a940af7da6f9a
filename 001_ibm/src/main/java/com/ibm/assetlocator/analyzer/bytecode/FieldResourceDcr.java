/*
 * Descriptor that sends a parsed class file to field analysis: the base class handles the class
 * file and ID, and this class supplies the "Fields" type and an empty display name.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.toad.cfparse.ClassFile;

public class FieldResourceDcr extends MembersResourceDcr
{
   /**
    * Ctor
    */
   public FieldResourceDcr(ClassFile classFile, String id)
   {
      super(classFile, id);
   }

   /**
    * @see com.ibm.assetlocator.analyzer.bytecode.MembersResourceDcr#getAnalyzerType()
    */
   protected String getAnalyzerType()
   {
       return "Fields";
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
