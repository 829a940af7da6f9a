/*
 * Immutable-style key pairing a short table id with an int index, equal to any ResourceIdentifier
 * having the same two values.
 */
package com.ibm.assetlocator.util.mix;

import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.ResourceIdentifier;

public class ResourceIdentifierImpl implements com.ibm.assetlocator.util.ResourceIdentifier
{
   public ResourceIdentifierImpl(short tableId, int index)
   {
      this.tableId = tableId;
	  this.index = index;
   }
   
   public short getTableID()
   {
      return tableId;
   }
   
   public int getId()
   {
      return index;
   }
   
   public boolean equals(Object obj)
   {
      if (!(obj instanceof ResourceIdentifier)) return false;

      ResourceIdentifier obj2 = (ResourceIdentifier)obj;
      return (getTableID() == obj2.getTableID() && getId() == obj2.getId());
   }
   
   /**
    * So that the id and table id are used to get the hash code:
    */
   public int hashCode()
   {
      // Integer.hashCode returns the value itself, so the hash is index plus table id; table 1
      // index 2 and table 2 index 1 both give 3, which still agrees with equals.
      Integer integer = new Integer(getId()+getTableID());
      return integer.hashCode();
   }
   
   public String toString()
   {
      // The table label comes from TablesManager looked up by the table id.
      return "Table: " + TablesManager.getTableForKey(getTableID()) + " index: " + getId();
   }
   
   protected short tableId;
   protected int index;
}
