/*
 * Shared base for the descriptors that carry one parsed class file and its ID to the method and
 * field analyzers, which read the class file back through the package-private getter. Each
 * subclass chooses the analyzer type string, which also serves as the descriptor name.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.util.BaseRuntimeException;
import com.ibm.dmh.msg.MsgMgr;
import com.ibm.toad.cfparse.ClassFile;

public abstract class MembersResourceDcr implements ResourceDescriptor
{
   private ClassFile classFile;
   private String    id;
   private int       class_index;

   /**
    * Ctor
    */
   public MembersResourceDcr(ClassFile classFile, String id)
   {
      super();
	  
      this.classFile = classFile;
      this.id = id;
   }

   /**
    * @return A classFile instance.
    */
   ClassFile getClassFile()
   {
      return classFile;
   }

   /**
    * @param class_index The class index to set.
    */
   void setClassIndex(int class_index)
   {
      this.class_index = class_index;
   }

   /**
    * @return Returns the class_index.
    */
   int getClassIndex()
   {
      return class_index;
   }
 
   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getName()
    */
   public String getName()
   {
      // The name is the analyzer type, so every descriptor of one subclass reports the same name,
      // whatever class it wraps.
      return getAnalyzerType();
   }
   
   /**
    * @return type of analyzer.
    */
   protected abstract String getAnalyzerType(); 
   
   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#getUniqueID()
    */
   public String getUniqueID()
   {
      return id;
   }

   /**
    * @see com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor#isNew()
    */
   public boolean isNew()
   {
      // Unlike ClassFileDcr, a member descriptor treats a question about whether it is new as an
      // error and always throws.
      throw new BaseRuntimeException(MsgMgr.dmh5331e(getUniqueID()));
   }
}
