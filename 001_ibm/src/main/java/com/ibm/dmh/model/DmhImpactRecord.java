/*
 * Holds one node of an impact tree. Each record carries ids, an impact type, a component type and
 * a name, and links to its parent through originImpactId, which is looked up in the shared
 * DmhImpactRecordList that maps impact ids to records. Construction registers the record in its
 * parent's children list, so a parent must be in the shared list before its children are built.
 * Navigation methods walk the tree up through parent and down through children, filtering by
 * impact type, component type, the include flag or the hidden flag. The visible views skip hidden
 * records and put a hidden record's visible descendants in its place.
 */
package com.ibm.dmh.model;

import com.ibm.dmh.model2.AssetType;
import com.ibm.dmh.util.DmhException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DmhImpactRecord {

   // Impact Types
   public final static int ORIGINAL_DATA_ELEMENT = 1;
   /**
    * These values are compared against impactTypeId; isUsedOnlyByGroupRecords relies on
    * GROUP_ITEM_CONTAINING_DATA_ELEMENT and PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT.
    */
   public final static int IO_RECORD_FOR_INPUT_AND_OUTPUT = 2;
   public final static int EP_RECEIVING_IMPACTED_DATA_ELEMENT = 3;
   public final static int CT_SENDING_IMPACTED_DATA_ELEMENT = 4;
   public final static int PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT = 9;
   public final static int PROGRAM_CALLED_WITH_IMPACTED_PARM = 10;
   public final static int PROGRAM_CALLING_WITH_IMPACTED_PARM = 11;
   public final static int DATASET_CONTAINING_DATA_ELEMENT = 16;
   public final static int GROUP_ITEM_CONTAINING_DATA_ELEMENT = 19;
   public final static int DATA_ELEMENT_USED_IN_CALCULATION = 20;
   public final static int DATA_ELEMENT_USED_IN_COMPARISON = 21;
   public final static int MODIFIED_BY_DATA_ELEMENT = 24;
   public final static int MODIFIES_DATA_ELEMENT = 25;
   public final static int IMPACTED_EP = 31;
   public final static int IO_RECORD_FOR_INPUT = 37;
   public final static int IO_RECORD_FOR_OUTPUT = 38;
   public final static int IMPACTED_ASSET_OUTSIDE_OF_SCOPE = 500;

   /**
    * Filled only by the constructors of child records, in construction order, so
    * getChildWithImpactTypeId returns the earliest-built match.
    */
   List children = new ArrayList();
   /**
    * Stays null until the first getVisibleChildren call, then is kept; hidden flags changed after
    * that call are not reflected in it.
    */
   List visibleChildren = null;
   DmhImpactRecord parent = null;
   /**
    * Shared map from Integer impact id to record; getParentRecord and isUsedOnlyByGroupRecords
    * both read it.
    */
   DmhImpactRecordList allImpacts = null;

   String name;
   boolean include = false;
   boolean isInScope;
   boolean isHidden = false;
   int cmpntTypeId;
   /**
    * Any value above zero makes getName append the component type, impact id and impact type.
    */
   int debugging = 0;
   int extraId1, extraId2;
   int id1, id2, id3, impactId, impactTypeId, originImpactId;

   String extraText1;



   public DmhImpactRecord(
         DmhImpactRecordList allImpacts,
         int impactId, int impactTypeId,
         int originImpactId, int cmpntTypeId,
         int id1, int id2, int id3,
         String name,
         int extraId1, int extraId2, String extraText1,
         boolean isInScope)
   {
      this.allImpacts = allImpacts;
      this.impactId = impactId;
      this.impactTypeId = impactTypeId;
      this.originImpactId = originImpactId;
      this.cmpntTypeId = cmpntTypeId;
      this.id1 = id1;
      this.id2 = id2;
      this.id3 = id3;
      this.extraId1 = extraId1;
      this.extraId2 = extraId2;
      this.extraText1 = extraText1;
      this.isInScope = isInScope;
      this.isHidden = false;

      setName(name);

      // Add this record to its parent's list of children
      //
      this.parent = getParentRecord();
      // If the parent is not yet in allImpacts, this record joins no children list, and a parent
      // found later by getParentRecord does not add it either.
      if (this.parent != null)
         this.parent.children.add(this);
   }



   public void setDebugging(int level)
   {
      debugging = level;
   }


   public void setHidden(boolean isHidden)
   {
      this.isHidden = isHidden;
   }


   public boolean isHidden()
   {
      return this.isHidden;
   }


   public DmhImpactRecordList getAllImpactRecords()
   {
      return allImpacts;
   }


   public List getChildren()
   {
      return children;
   }


   // Visible children; a hidden child is replaced by its own visible descendants.
   //
   public List getVisibleChildren()
   {
      // Example: children A, which is visible, and B, which is hidden with visible children C and
      // D, give [A, C, D].
      if (visibleChildren == null)
         gatherVisibleDescendants();

      return visibleChildren;
   }


   private void gatherVisibleDescendants()
   {
      if (visibleChildren == null)
      {
         visibleChildren = new ArrayList();
         DmhImpactRecord ir;
         Iterator i = getChildren().iterator();
         while (i.hasNext())
         {
            ir = (DmhImpactRecord)i.next();
            if (ir.isHidden() == false)
               visibleChildren.add(ir);
            else
            {
               // Recursion fills the hidden child's own cache first, so hidden records nested at
               // deeper levels are flattened too.
               ir.gatherVisibleDescendants();
               visibleChildren.addAll(ir.visibleChildren);
            }
         }
      }
   }


   public DmhImpactRecord getVisibleParentRecord()
   {
      DmhImpactRecord visParent = getParentRecord();
      // Climbs past every hidden ancestor; returns null if all ancestors are hidden or the chain
      // ends.
      while (visParent != null && visParent.isHidden() == true)
         visParent = visParent.getParentRecord();

      return visParent;
   }


   public DmhImpactRecord getChildWithImpactTypeId(int impactTypeId)
   {
      Iterator c = getChildren().iterator();
      DmhImpactRecord ir;
      while (c.hasNext())
      {
         ir = (DmhImpactRecord)c.next();
         if (ir.getImpactTypeId() == impactTypeId)
            return ir;
      }
      return null;
   }


   public List getChildrenWithImpactTypeId(int impactTypeId)
   {
      List list = new ArrayList();
      Iterator c = getChildren().iterator();
      DmhImpactRecord ir;
      while (c.hasNext())
      {
         ir = (DmhImpactRecord)c.next();
         if (ir.getImpactTypeId() == impactTypeId)
            list.add(ir);
      }
      return list;
   }


   public List getDescendantsWithComponentTypeId(int cmpntTypeId, boolean isDirectOnly)
   {
      List list = new ArrayList();
      addDescendantsWithComponentTypeId(list, cmpntTypeId, isDirectOnly);
      return list;
   }


   public List getAncestorsWithComponentTypeId(int cmpntTypeId, boolean isDirectOnly)
   {
      List list = new ArrayList();
      addAncestorsWithComponentTypeId(list, cmpntTypeId, isDirectOnly);
      return list;
   }


   public void addAncestorsWithComponentTypeId(List list, int cmpntTypeId, boolean isDirectOnly)
   {
      // Only the parent and beyond are tested, never this record; with isDirectOnly just the
      // immediate parent is checked, otherwise matches come nearest first.
      if ( parent!=null  &&  parent.getComponentTypeId()==cmpntTypeId )
         list.add(parent);

      if ( isDirectOnly || parent == null )
         return;

      // recursion!
      parent.addAncestorsWithComponentTypeId(list, cmpntTypeId, isDirectOnly);
   }


   public void addDescendantsWithComponentTypeId(List list, int cmpntTypeId, boolean isDirectOnly)
   {
      Iterator c = getChildren().iterator();
      DmhImpactRecord ir;

      while (c.hasNext())
      {
         ir = (DmhImpactRecord)c.next();
         if (ir.getComponentTypeId() == cmpntTypeId)
            list.add(ir);
      }

      // Direct matches are added before any recursion, so for children X and Y of the wanted type,
      // where Y has a matching child Z, the list is [X, Y, Z].
      if (isDirectOnly)
         return;


      // recursion!
      c = getChildren().iterator();
      while (c.hasNext())
      {
         ir = (DmhImpactRecord)c.next();
         ir.addDescendantsWithComponentTypeId(list, cmpntTypeId, isDirectOnly);
      }
   }


   /**
    * This record's own flag is not checked; direct children are scanned first, and the recursion
    * runs only when none of them is included and isDirectOnly is false.
    */
   public boolean hasIncludedDescendants(boolean isDirectOnly)
   {
      boolean result = false;

      Iterator c = getChildren().iterator();
      DmhImpactRecord ir;
      while (c.hasNext() && result==false)
      {
         ir = (DmhImpactRecord)c.next();
         if ( ir.isIncluded() ) {
            result = true;}
      }
      if (result || isDirectOnly) return result;


      c = getChildren().iterator();
      while (c.hasNext() && result==false)
      {
         ir = (DmhImpactRecord)c.next();
         result = ir.hasIncludedDescendants(isDirectOnly); // recursion!
      }

      return result;
   }


   public boolean hasIncludedAncestors(boolean isDirectOnly)
   {
      // Unlike hasIncludedDescendants, this record counts; with isDirectOnly true only this record
      // is checked, not its parent.
      boolean result = isIncluded();
      if (result==false && parent!=null && isDirectOnly==false) {
         result = parent.hasIncludedAncestors(isDirectOnly); }   // recursion!

      return result;
   }


   public void setInclude(boolean flag)
   {
      include = flag;
   }


   public boolean isIncluded()
   {
      return include;
   }


   public boolean isUsedOnlyByGroupRecords()
   {
      // Precondition: only group-item records may call this; others get a DmhException naming the
      // record via toString.
      if (this.getImpactTypeId() != GROUP_ITEM_CONTAINING_DATA_ELEMENT)
         throw new DmhException("Impact record not a GROUP_ITEM_CONTAINING_DATA_ELEMENT.  rec=" + this);

      boolean result = true;
      Iterator i = getAllImpactRecords().keyList().iterator();
      while (result && i.hasNext())
      {
         DmhImpactRecord otherIR = (DmhImpactRecord)getAllImpactRecords().get(i.next());
         // Matches every record in the shared list whose origin is this one, including any that
         // never made it into the children list.
         if (getImpactId() != otherIR.getOriginImpactId())
            continue;

         // One dependent of another type ends the scan with false; a record with no such
         // dependents returns true.
         if (otherIR.getImpactTypeId() != GROUP_ITEM_CONTAINING_DATA_ELEMENT &&
               otherIR.getImpactTypeId() != PROGRAM_CONTAINING_IMPACTED_DATA_ELEMENT)
            result = false;
      }

      return result;
   }


   public void setName(String name) {
      this.name = name;
   }


   public DmhImpactRecord getParentRecord()
   {
      // A miss leaves parent null, so every later call repeats the lookup.
      if (parent == null)
         parent = (DmhImpactRecord)(getAllImpactRecords().get(new Integer(originImpactId)));
      return parent;
   }


   public DmhImpactRecord getIORecord()
   {
      DmhImpactRecord ioRec = null;

      // Only data set and data store records look for an I/O record; every other component type
      // yields null.
      if (getComponentTypeId() == AssetType.DATA_SET.getId().intValue() ||
            getComponentTypeId() == AssetType.DATA_STORE.getId().intValue())
      {
         DmhImpactRecord parentRec = getParentRecord();
         while (ioRec == null && parentRec != null)
         {
            // Takes the nearest ancestor that is an I/O record description; the walk stops at the
            // top of the chain.
            if (parentRec.getComponentTypeId() == AssetType.IO_RECORD_DESCRIPTION.getId().intValue())
               ioRec = parentRec;
            else
               parentRec = parentRec.getParentRecord();
         }
      }
      return ioRec;
   }



   public String getName()
   {
      String name = this.name;

      if (debugging > 0)
      {
         // Example: name "X", component type 3, impact id 7 and impact type 9 give "X(3) id=7 it=9
         // "; an empty name is shown as "?" instead.
         if (name.equals(""))
            name = "?(" + cmpntTypeId + ") id=" + impactId + " it=" + impactTypeId +"    ";
         else
            name += "(" + cmpntTypeId + ") id=" + impactId + " it=" + impactTypeId +"    ";
      }
      return name;
   }



   public int getImpactId() {
      return impactId;
   }

   public int getImpactTypeId() {
      return impactTypeId;
   }

   public int getOriginImpactId() {
      return originImpactId;
   }


   /**
    * A record with no visible parent reports 0.
    */
   public int getVisbleOriginImpactId() {
      DmhImpactRecord vp = getVisibleParentRecord();
      return (vp == null ? 0 : vp.getImpactId());
   }

   public int getComponentTypeId() {
      return cmpntTypeId;
   }

   public int getExtraId1() {
      return extraId1;
   }

   public int getExtraId2() {
      return extraId2;
   }

   public String getExtraText1() {
      return extraText1;
   }

   public int getId1() {
      return id1;
   }

   public int getId2() {
      return id2;
   }

   public int getId3() {
      return id3;
   }

   public boolean isInScope()
   {
      return isInScope;
   }


   /**
    * Example: component type 5 with ids 12, 3 and 0 gives "5_12_3_0".
    */
   public String getKey()
   {
      StringBuffer key = new StringBuffer();
      key.append(cmpntTypeId);
      key.append("_");
      key.append(id1);
      key.append("_");
      key.append(id2);
      key.append("_");
      key.append(id3);
      return key.toString();
   }



   public String getDB2TableKey()
   {
      StringBuffer key = new StringBuffer();

      // Builds a key in the getKey format with the DB2_TABLE asset id as component type, extraId1
      // as id1 and zeros for id2 and id3; other component types get an empty string.
      if(this.getComponentTypeId() == AssetType.SQL_TABLE_REFERENCE.getId().intValue() ||
         this.getComponentTypeId() == AssetType.SQL_COLUMN_REFERENCE.getId().intValue())
      {
         key.append(AssetType.DB2_TABLE.getId());
         key.append("_");
         key.append(extraId1);
         key.append("_");
         key.append(0);
         key.append("_");
         key.append(0);
      }
      return key.toString();
   }



   public String getDB2ColumnKey()
   {
      StringBuffer key = new StringBuffer();

      // Same format with the DB2_COLUMN asset id, where extraId1 and extraId2 become id1 and id2;
      // only SQL column references get a non-empty key.
      if(this.getComponentTypeId() == AssetType.SQL_COLUMN_REFERENCE.getId().intValue())
      {
         key.append(AssetType.DB2_COLUMN.getId());
         key.append("_");
         key.append(extraId1);
         key.append("_");
         key.append(extraId2);
         key.append("_");
         key.append(0);
      }
      return key.toString();
   }


   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append("impactId=");
      buffer.append(impactId);
      buffer.append(" originImpactId=");
      buffer.append(originImpactId);
      buffer.append(" impactTypeId=");
      buffer.append(impactTypeId);
      buffer.append(" key=");
      buffer.append(getKey());
      buffer.append(" name=");
      // Uses the raw name, so the debugging level does not change this text.
      buffer.append(name);
      return buffer.toString();
   }
}
