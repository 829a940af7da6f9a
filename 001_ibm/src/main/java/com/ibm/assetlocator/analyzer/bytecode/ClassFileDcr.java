/*
 * Wraps an already parsed class file with an ID supplied by the caller, so it can go to the
 * class-file analyzer as a resource descriptor without parsing bytes again. Its name comes from
 * the parsed class, its display name adds ".class" to that name, and it always reports itself as
 * not new.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.toad.cfparse.ClassFile;

public class ClassFileDcr implements ResourceDescriptor
{
   private ClassFile classFile;
   private String    id;

   public ClassFileDcr(ClassFile classFile, String id)
   {
      super();
	  
      this.classFile = classFile;
      this.id = id;
   }

   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getName()
    */
   public String getName()
   {
      return classFile.getName();
   }
	
   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getUniqueID()
    */
   public String getUniqueID() throws BadResourceException
   {
      // Returns the ID given at construction, not one derived from the class contents;
      // ClassFileAnalyzer reads it through this getter.
      return id;
   }

   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#isNew()
    */
   public boolean isNew()
   {
      return false;
   }
	
   /**
    * @return a class file instance.
    */
   public ClassFile getClassFile()
   {
      return classFile;
   }

   /**
    * @return type of analyzer.
    */
   public String getAnalyzerType()
   {
      return "ClassFile";
   }

   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getDisplayName()
    */
   public String getDisplayName()
   {
      return new StringBuffer()
                     .append(getClassFile().getName())
                     .append(".class")
                     .toString();
   }
}
