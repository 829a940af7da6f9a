package com.ibm.assetlocator.pp;

import com.ibm.assetlocator.tablemanagers.TablesManager;
import com.ibm.assetlocator.util.ResourceIdentifier;

/**
 * An AssetID is the unique ID of an asset visible in Asset Locator
 * it is simply a combination of the table Id referencing the
 * asset and the ID of the asset itself
 */
public class AssetID implements ResourceIdentifier {
   /**
    * The fields are public and mutable, and hashCode depends on both. Do not change them while the
    * object is a key in a hash-based collection.
    */
   public short table;
   public int index;

   public AssetID (short table, int index) {
      this.table = table;
      this.index = index;
   }

   public AssetID (Integer table, Integer index) {
      this.table = table.shortValue();
      this.index = index.intValue();
   }

   public AssetID (Short table, Integer index) {
      this.table = table.shortValue();
      this.index = index.intValue();
   }

   public short getTableID () {
      return table;
   }

   public int getId () {
      return index;
   }

   public String toString () {
      return "Table[" + TablesManager.getTableForKey(table) + "], Index[" + index + "]";
   }

   /**
    * Any ResourceIdentifier with the same table id and index is equal, not only an AssetID.
    */
   public boolean equals (Object obj) {
      if (!(obj instanceof ResourceIdentifier)) {
         return false;
      }
      ResourceIdentifier obj2 = (ResourceIdentifier) obj;
      return (getTableID() == obj2.getTableID()) && (getId() == obj2.getId());
   }

   public int hashCode() {
      // Equal objects give equal sums, which keeps this consistent with equals. For example, table
      // 3 with index 5 hashes as 8.
      Integer integer = new Integer( getId() + getTableID());
      return integer.hashCode();
   }
}
