package com.ibm.assetlocator.svg;

/**
 * Reduced asset class (with basic hierarchy) for use within CModel.
 * 
 */
public class CAsset implements Comparable {
   /**
    * tableKey is the first sort key and also the row index into CModel.model, so it must be
    * non-negative and below model.length to be found there.
    */
   public short tableKey;
   public int id;
   public CAsset parent;
   public short parentLink;

   /**
    * Initialized constructor for CAsset.
    * 
    * @param _tableKey
    * @param _id
    */
   public CAsset(short _tableKey, int _id) {
      tableKey = _tableKey;
      id = _id;
   }

   /**
    * Default constructor.
    */
   public CAsset() {
      tableKey = 0;
      id = 0;
   }

   /**
    * Returns true if another CAsset is in this asset's parental chain, or is this asset itself.
    * 
    * @param check
    *           CAsset to check as common parent root.
    * @return boolean whether or not they have a common parental root.
    */
   public boolean isCommonRoot(CAsset check) {
      if (check == this) {
         return true;
      }
      if (parent == null) {
         return false;
      }
      // Walks up the parent chain one call per level. The chain must not loop back on itself, or
      // this recursion never ends.
      return parent.isCommonRoot(check);
   }

   /**
    * Finds common root of two assets if such exists.
    * 
    * @param check
    *           CAsset to find common root of with this asset instance.
    * @return CAsset if common root exists, & null otherwise.
    */
   public CAsset findCommonRoot(CAsset check) {
      // Climbs from check towards its root and returns the first ancestor that also lies on this
      // asset's chain, which is the nearest shared one. The cost grows with the product of the two
      // chain depths.
      while (check != null) {
         if (isCommonRoot(check)) {
            return check;
         }
         check = check.parent;
      }
      return null;
   }

   /**
    * Sorts by tableKey and then id.
    */
   public int compareTo(Object obj) {
      CAsset check = (CAsset) obj;
      // CModel.getAsset binary-searches rows sorted by this order, so any change here must keep
      // rows sorted by tableKey, then id. Both keys are shorts, so their difference cannot
      // overflow.
      if (check.tableKey != tableKey) {
         return (tableKey - check.tableKey);
      }
      return (id - check.id);
   }

   /**
    * hashCode = tableKey * id.
    */
   public int hashCode() {
      // Equal assets give equal products, as equals requires. Different assets may still collide,
      // for example 2-3 and 3-2.
      return tableKey * id;
   }

   /**
    * Equal when both tableKey and id match.
    */
   public boolean equals(Object obj) {
      // The argument must be a CAsset. Any other type, or null, throws instead of returning false.
      CAsset t = (CAsset) obj;
      return (t.id == id && t.tableKey == tableKey);
   }

   /**
    * Sets value of asset and returns such.
    * 
    * @param _tableKey
    * @param _id
    * @return CAsset modified instance.
    */
   public CAsset set(short _tableKey, int _id) {
      // Lets one instance be reused as a lookup key, as CModel.init does for each link row.
      tableKey = _tableKey;
      id = _id;
      return this;
   }

   /**
    * Returns String representation of asset.
    */
   public String toString() {
      return tableKey + "-" + id;
   }
}
