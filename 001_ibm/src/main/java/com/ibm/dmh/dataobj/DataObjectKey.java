package com.ibm.dmh.dataobj;

/**
 * An ordered list of key parts, addressed from 1, that identifies one data object within its type.
 */
public interface DataObjectKey {

  /**
   * getStringId joins parts with this period, and DataObjectKeyImpl(String) splits on it by
   * default. The joined form is what makeDataObject expects to receive.
   */
  static final String DEFAULT_KEY_DELIMITER = ".";

  /**
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @return the id part indicated by the ordinal position (1,2,...)
   */
  public Object getId(int i) throws DataObjectException;

    /**
     * @param i - the 1-relative id part (not 0-relative as in arrays).
     * @return the id part indicated by the ordinal position (1,2,...)
     * @param defaultObject - value to return if input i is out of range or not found
     */
    public Object getId(int i, Object defaultObject);
  
  /**
   * getIntId
   * 
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @return an int for the id part indicated by the ordinal position (1,2,...)
   * @throws DataObjectException if the value is not a number, or i is out of range
   */
  public int getIntId(int i) throws DataObjectException;

  /**
   * getIntId
   * 
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @param defaultInt - value to return if input i is out of range or not found
   * @return an int for the id part indicated by the ordinal position (1,2,...)
   */
  public int getIntId(int i, int defaultInt);
  
  /**
   * getStringId
   * 
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @param defaultString - value to return if input i is out of range or not found
   * @return a String computed from the id part indicated
   */
  public String getStringId(int i, String defaultString);

  /**
   * equals
   * 
   * @param o - an object to compare to this object
   * @return whether this object is equal to the given one
   */
  public boolean equals(Object o);
  
  /**
   * toString
   * 
   * @return a string representation of the key parts
   */
  public String toString();

  /**
   * toString with a separator
   * 
   * concatenates the string representation of each of the key parts by putting the separator between each
   * element of the key.
   * 
   * This is an edge-case "expert" method that should be used sparingly.
   * 
   * @return "separator" separated concatenation of string representation of each of the above values...
   */
  public String toString(String separator);

  /**
   * size
   * 
   * @return the number of parts composing this key, as set by the constructor.
   */
  public int size();
  
  /**
   * getStringId
   * 
   * create a compound String from the parts of a key. The compound string is composed of all the key parts 
   * separated by ".".
   * 
   * This should result in the same String as the one that the factory method makeDataObject(String, String) accepts.
   * 
   * @return the compound string identifier
   */
  public String getStringId();

}
