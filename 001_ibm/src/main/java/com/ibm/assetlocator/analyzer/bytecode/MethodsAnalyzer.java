/*
 * Turns each method of a parsed class file into an analyzed resource and records what its bytecode
 * touches. analyzeResource walks the method list and calls analyzeMethod for each entry.
 * analyzeMethod first stores the method's identity (short name, Java-style full name, access flags
 * and declared exceptions). It then scans the Code attribute for field reads and writes, invoked
 * methods and referenced classes. Identity goes in as plain features, and references go in as
 * external features, each keyed by a fixed name. A method without a Code attribute gets identity
 * data only.
 */
package com.ibm.assetlocator.analyzer.bytecode;

import com.ibm.assetlocator.BadResourceException;
import com.ibm.assetlocator.analyzer.AnalyzedResourceCollection;
import com.ibm.assetlocator.analyzer.Analyzer;
import com.ibm.assetlocator.analyzer.AnalyzerDescriptor;
import com.ibm.assetlocator.analyzer.dataobject.AnalyzedResourceDO;
import com.ibm.assetlocator.crawler2analyzer.AnalysisContext;
import com.ibm.assetlocator.crawler2analyzer.ResourceDescriptor;
import com.ibm.assetlocator.persistency.PersistencyHelperException;
import com.ibm.assetlocator.util.AssertUtil;
import com.ibm.dmh.db.DbUtil;
import com.ibm.toad.cfparse.ClassFile;
import com.ibm.toad.cfparse.ConstantPool;
import com.ibm.toad.cfparse.ConstantPoolEntry;
import com.ibm.toad.cfparse.MethodInfo;
import com.ibm.toad.cfparse.MethodInfoList;
import com.ibm.toad.cfparse.attributes.AttrInfoList;
import com.ibm.toad.cfparse.attributes.CodeAttrInfo;
import com.ibm.toad.cfparse.attributes.ExceptionAttrInfo;
import com.ibm.toad.cfparse.instruction.ImmutableCodeSegment;
import com.ibm.toad.cfparse.utils.ByteArray;
import com.ibm.toad.cfparse.utils.CPUtils;
import com.ibm.toad.jan.coreapi.MID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MethodsAnalyzer extends Analyzer
{     
   public MethodsAnalyzer(AnalyzerDescriptor ad)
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
    * @see com.ibm.assetlocator.analyzer.Analyzer#analyzeResource(
    *                         ResourceDescriptor, AnalysisContext)
    */
   public AnalyzedResourceCollection analyzeResource(ResourceDescriptor resourceDesc,
                                                     AnalysisContext context) 
	 throws BadResourceException, PersistencyHelperException
   {
      // Only member descriptors carry the class file read below, so any other descriptor fails the
      // precondition.
      AssertUtil.pre(resourceDesc instanceof MembersResourceDcr, 
                     "Not a Resource" + resourceDesc.getClass().getName());
      MembersResourceDcr method_res_dcr = (MembersResourceDcr) resourceDesc;
      AnalyzedResourceCollection analyzedResources = new AnalyzedResourceCollection();
		
      ClassFile classFile = method_res_dcr.getClassFile();
      MethodInfoList mlist = classFile.getMethods();
      
      for(int i = 0; i < mlist.length(); ++i)
      {
         // There is one resource per method, and all of them share the descriptor's URI and
         // physical ID; analyzeMethod adds each method's own data.
         AnalyzedResourceDO method_res = 
             new AnalyzedResourceDO(this, getURI(resourceDesc),
                                    getPhysicalID(resourceDesc, context), context);
		 
         MethodInfo m = mlist.get(i);
         analyzeMethod(classFile, m, method_res);
         analyzedResources.addAnalyzedResource(method_res);
      }
      return analyzedResources;
   }

   /**
    * Analyze a method 
    * @param classFile the class file which the method resource belongs to
    * @param method the method to be analyzed
    * @param method_res the target for output of the analysis
    * @throws PersistencyHelperException
    */
   private void analyzeMethod(ClassFile classFile, MethodInfo method, AnalyzedResourceDO method_res)
      throws PersistencyHelperException
   { 
      // writeMethodInfo sets the names, flags and hash seed; writeReferences adds the bytecode
      // references and returns early for a method without code.
      writeMethodInfo(classFile,method,method_res);
      writeReferences(classFile,method,method_res);
   }

   /**
    * Register metod information
    * @param classFile the class file which the method resource belongs to
    * @param method the method to be analyzed
    * @param method_res the target for output of the analysis
    */
   private void writeMethodInfo(ClassFile classFile, MethodInfo method, AnalyzedResourceDO method_res)
   {
      // MID.getMID builds an ID string from the class and method. MID.getMethodName throws
      // StringIndexOutOfBoundsException for some of these IDs, and the catch then cuts the name
      // out by hand.
      String m_name = MID.getMID(classFile, method);
      String methdName = null;
      
      try
      {
         methdName = MID.getMethodName(m_name);
      }
      catch (StringIndexOutOfBoundsException ex)
      {
         // this is a special method we don't normally deal with.
         // so, we have to handle it by ourselves.
         int j = m_name.lastIndexOf('(');
         AssertUtil.doAssert(j >=0);
         
         // The fallback takes the name as the text between the last '.' before the last '(' and
         // that '('; for text such as p.C.run(...) it yields run.
         int i = m_name.substring(0, j).lastIndexOf('.');
         AssertUtil.doAssert(i >= 0);
         
         methdName = m_name.substring(i + 1, j);       
      }

      // The short name becomes the resource name, while FULL_NAME below holds the Java-style form
      // built by MID2java.
      method_res.setResourceName(methdName);
      m_name = MID2java(m_name);
      
      method_res.setSemanticFeature("FULL_NAME", m_name);
      method_res.setSemanticFeature("ACCESS",    new Integer(method.getAccess()));
      method_res.setSemanticFeature("THROWS",    extractExceptions(method));      
     
      // The hash seed is the Java-style full name, which includes the parameter types, so
      // overloads with different parameters get different seeds.
      method_res.setSeedForHashX(m_name);
   }
 
   /**
    * Extract the exceptions thrown by the method as a separated string
    * @param method  the method to be analyzed
    */
   private String extractExceptions(MethodInfo method) 
   {
      StringBuffer sb = new StringBuffer();
      
      // A method with no "Exceptions" attribute gives "".
      ExceptionAttrInfo eai = (ExceptionAttrInfo) method.getAttrs().get("Exceptions");
      
      if (eai != null) 
      {
         for (int i = 0; i < eai.length(); ++i) 
         {
            // Each exception name goes through DbUtil's separator helper, giving one delimited
            // string, built the same way as the interface list in ClassFileAnalyzer.
            DbUtil.addValueSeparatedToField(sb, eai.get(i));
         }
      }
      return sb.toString();      
   }
   
   private void writeReferences(ClassFile classFile, MethodInfo method, AnalyzedResourceDO method_res)
      throws PersistencyHelperException
   {
      AttrInfoList al = method.getAttrs();
      
      // A missing attribute list or a missing Code attribute means there is no bytecode to scan,
      // and then none of the three reference features is written.
      if (al == null)
      {
         return;
      }
      
      CodeAttrInfo cai = (CodeAttrInfo) al.get("Code");
      
      if (cai == null)
      {
         return;
      }
      
      // The raw bytes are kept beside the parsed segment because the opcode and its operand are
      // read straight from the bytes at each instruction offset.
      byte[] rawCode = cai.getCode();
      ImmutableCodeSegment code = new ImmutableCodeSegment(rawCode);
      
      if (code == null)
      {
         return;
      }
      
      ConstantPool const_pool = classFile.getCP();
      // field_hash maps a field's Java text to "R", "W" or "RW"; the two sets drop repeats, so a
      // method called ten times is listed once.
      Map    field_hash = new HashMap(10);
      Set   method_set = new HashSet(10);
      Set   class_set = new HashSet(10);
      
      int    offset = 0;
      int    cp_index;
      String field_name, access;
     
      ConstantPoolEntry cpe; 
      
      for (int j = 0; j < code.getNumInstructions(); j++)
      {
         offset = code.getOffset(j);
         
         // Masking with 0xFF turns the signed byte into an unsigned opcode from 0 to 255 for the
         // cases below; for example, byte -78 becomes 178.
         switch (rawCode[offset] & 0xFF)
         {
            case 178: // getstatic
            case 180: // getfield
               // Each handled instruction carries a two-byte constant pool index right after its
               // opcode, so the index is read at offset+1.
               cp_index = ByteArray.getShortAtOffset(rawCode, offset+1);
               
               cpe = const_pool.get(cp_index);
               
               if (cpe == null) 
               {
                  // When the index has no entry, continue moves on to the next instruction and
                  // nothing is recorded for this one.
                  continue;
               }
               
               field_name = cpe.getAsJava();
               access = (String) field_hash.get(field_name);
               
               // The first access records its kind, and a read of a field already marked W
               // upgrades it to RW; for example, putfield x followed by getfield x gives W, then
               // RW.
               if (access == null)
               {
                  field_hash.put(field_name, "R");
               }
               else if (access != "R")
               {
                  field_hash.put(field_name, "RW");
               }
             
               break;
               
            case 179: // putstatic
            case 181: // putfield
               cp_index = ByteArray.getShortAtOffset(rawCode, offset+1);
               
               cpe = const_pool.get(cp_index);
               
               if (cpe == null) 
               {
                  continue;
               }
               
               field_name = cpe.getAsJava();
               access = (String) field_hash.get(field_name);
               
               // This mirrors the read case: a write to a field first seen as read becomes RW, and
               // a field that is only written stays W.
               if (access == null)
               {
                  field_hash.put(field_name, "W");
               }
               else if (access != "W")
               {
                  field_hash.put(field_name, "RW");
               }

               break;
               
            case 182: // invokevirtual
            case 183: // invokespecial
            case 184: // invokestatic
            case 185: // invokeinterface
               
               cp_index = ByteArray.getShortAtOffset(rawCode, offset+1);
              
               cpe = const_pool.get(cp_index);
               
               if (cpe == null) 
               {
                  continue;
               }
               
               // A method reference entry points to two other entries: idx[0] is the owning class
               // and idx[1] is the name-and-type entry.
               int[] idx = cpe.getIndices();
               String target_class = const_pool.getAsJava(idx[0]); 
                
               String raw_signature = const_pool.getAsJava(idx[1]);
               // The name-and-type text is cut to the part before its first '.' plus everything
               // from its first space on; spaces around commas are then removed, and the target
               // class and a dot go in front.
               String proc_signature = new StringBuffer()
               	  .append(raw_signature.substring(0, raw_signature.indexOf('.')))
               	  .append(raw_signature.substring(raw_signature.indexOf(' '))).toString();
               
               method_set.add(new StringBuffer()
               	  .append(target_class).append(".").append(proc_signature.replaceAll("\\s*,\\s*",",")).toString());
               	
               // The owner of an invoked method also counts as a referenced class, so class_set
               // covers both calls and casts.
               class_set.add(target_class);

               break;
               
            case 192: // checkcast
               cp_index = ByteArray.getShortAtOffset(rawCode, offset+1);
               
               cpe = const_pool.get(cp_index);
               
               if (cpe == null) 
               {
                  continue;
               }
               
               // A checkcast adds only its target class; it adds no method or field entry.
               class_set.add(cpe.getAsJava());
              
               break;
               
            // don't care opcodes
            default:
               break;   
         }
         	        
      }
      
      // writes the method references
      Map values = new Hashtable();
      // Each feature is stored as a map with one entry per column: method and class references as
      // sets, field references below as lists.
      values.put("METHOD_REFS", method_set);
      method_res.setExternalSemanticFeature("DMH_M_BCD_MTHD_RFS", values);
     
      /* writes the class references */
      values = new Hashtable();
      values.put("CLASS_REFS", class_set);
      method_res.setExternalSemanticFeature("DMH_M_BCD_CLS_RFS", values);
      
      // writes the field referenced
      List fields_names = new LinkedList();
      List fields_types = new LinkedList();
      List fields_access= new LinkedList();
      Iterator i = field_hash.entrySet().iterator();
      
      Map.Entry e;
      String typedFieldName;
      
      while (i.hasNext())
      {
         e = (Map.Entry) i.next();
         typedFieldName = (String) e.getKey();
         
         // Keys are split at the first space: the part before it is the type, and the rest,
         // including the leading space, is the name. The three lists stay aligned by index, so
         // entry k of each one describes the same field.
         fields_types.add(  typedFieldName.substring(0,typedFieldName.indexOf(' ')) );
         fields_names.add(  typedFieldName.substring(typedFieldName.indexOf(' ')) );
         fields_access.add( e.getValue() );
      }
      
      values = new Hashtable();
      values.put("FIELD_REF_TYPE", fields_types);
      values.put("FIELD_REF_NAME", fields_names);
      values.put("FIELD_REF_ACCESS", fields_access);
      method_res.setExternalSemanticFeature("DMH_M_BCD_FLD_RFS", values);
   }
  
   /**
    * Method ID to a JavaString.
    */
   private static String MID2java(String mid) 
   {
      // The ID is rebuilt as class.name (p1,p2), with each parameter turned from internal to Java
      // form by CPUtils; a method with no parameters gets "()".
      StringBuffer java = new StringBuffer();
     
      java.append(MID.getClass(mid)).append(".").append(methodNameOf(mid));

      java.append(" (");
      String[] params = MID.getParamTypes(mid);
      
      if (params.length > 0) 
      {
         java.append(CPUtils.internal2java(params[0]));
         
         for (int i = 1; i < params.length; i++) 
         {
            java.append(",").append(CPUtils.internal2java(params[i]));
         }
      }
      
      java.append(")");
      
      return (java.toString());
   }

   /**
    * Method name of a method ID, taken from the text before the last '(' for special methods.
    */
   private static String methodNameOf(String mid)
   {
      // This is the same fallback as in writeMethodInfo, without its assertions: if
      // MID.getMethodName throws, the name is cut from between the last '.' before the last '('
      // and that '('.
      try
      {
         return MID.getMethodName(mid);
      }
      catch (StringIndexOutOfBoundsException ex)
      {
         int j = mid.lastIndexOf('(');
         int i = mid.substring(0, j).lastIndexOf('.');
         return mid.substring(i + 1, j);
      }
   }
}
