package com.ibm.dmh.dataobj;

import com.ibm.dmh.msg.MsgMgr;
import com.ibm.wsaa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Parts are kept in constructor order, each as an Integer or a String.
 */
public class DataObjectKeyImpl implements DataObjectKey {
	
	final static String copyright = "Licensed Material - Property of Examplesoft\n5655-D92\n(C) Copyright Examplesoft 2004\nThe source code for this program is not published or otherwise\ndivested of its trade secrets, irrespective of what has been\ndeposited with the U.S. Copyright Office."; 

  /**
   * Its size is fixed by the constructor; no method adds or removes parts afterwards.
   */
  private List _parts;

  public DataObjectKeyImpl() {
    _parts = new ArrayList(0);
  }
  
  public DataObjectKeyImpl(int id1) {
    this(new Integer(id1));
  }

  public DataObjectKeyImpl(Integer id1) {
    _parts = new ArrayList(1);
    _parts.add(0,id1);
  }

  public DataObjectKeyImpl(int id1, int id2) {
    _parts = new ArrayList(2);
    _parts.add(new Integer(id1));
    _parts.add(new Integer(id2));
  }
  
  public DataObjectKeyImpl(int id1, int id2, int id3) {
    _parts = new ArrayList(3);
    _parts.add(new Integer(id1));
    _parts.add(new Integer(id2));
    _parts.add(new Integer(id3));
  }
  
  public DataObjectKeyImpl(int[] ids) {
    _parts = new ArrayList(ids.length);
	for (int i = 0; i < ids.length; i++) {
	  _parts.add(new Integer(ids[i]));
	}
  }

  /*
   * The following ctor is the heart of the factory method's functionality.
   * Whenever a String key part is involved, we should parse it up using this method.
   */
  /**
   * Constructor.
   * @param delimitedKey if this is a number, build an int key part, else build a String key part. 
   *   E.g., if key is "25" it will be treated as an Integer key part, but if it is "25.ABC" it will
   *   be treated as two parts, Integer[25] and String[ABC]. "ABC.25" would also be two parts, 
   *   String[ABC] and Integer[25].
   */
  public DataObjectKeyImpl(String delimitedKey) {
    this(delimitedKey,DEFAULT_KEY_DELIMITER);
  }

  public DataObjectKeyImpl(String delimitedKey,String delimiter) {
    //
    // get rid of those pesky plus signs (i.e. +) for spaces and trim the String
    //
    String key = "";
    if (delimitedKey != null) {
      // Plus signs become spaces before trimming. For example, "25+" becomes "25" and "A+B"
      // becomes "A B".
      key = delimitedKey.replace('+', ' ').trim();
    }
    String delim = "";
    if (delimiter != null) {
      delim = delimiter.replace('+', ' ').trim();
    }
    // A null or blank delimiter keeps the whole key as one part.
    if (delim.length() > 0) {
      //
      // key parts will be separated by specified key delimiter
      //
      String[] parts = StringUtils.split(key,delim);
      _parts = new ArrayList(parts.length);
      for (int i=0; i < parts.length; i++) {
        //
        // Add a part to the key
        // Each part should be added as an integer (if possible) or string
        //
        if (StringUtils.isNumeric(parts[i].trim())) {
          // If a part passes isNumeric but exceeds the int range, new Integer throws
          // NumberFormatException, and the part is kept as a String.
          try {
            Integer numericPart = new Integer(parts[i].trim());
            _parts.add(numericPart);
          } catch (NumberFormatException e) {
            _parts.add(parts[i].trim());
          }
        }
        else {
          _parts.add(parts[i].trim());
        }
      } // End of for --- all key parts have been added
    }
    else {
      //
      // no key delimiter was specified so key will be one part
      //
      _parts = new ArrayList(1);
      //
      // Add the key as a part
      // The part should be added as an integer (if possible) or string
      //
      if (StringUtils.isNumeric(key.trim())) {
        try {
          Integer numericKey = new Integer(key.trim());
          _parts.add(numericKey);
        } catch (NumberFormatException e) {
          _parts.add(key.trim());
        }
      }
      else {
        // With no delimiter, a null or blank key still yields one empty-string part, so size() is
        // 1.
        _parts.add(key.trim());
      }
    } // End of if/else
    return;
  }

  public boolean equals(Object o) {
    boolean equal = false;
    // Only another DataObjectKeyImpl can be equal, and keys with different part counts never are.
    if( o instanceof DataObjectKeyImpl) {
      DataObjectKeyImpl k = (DataObjectKeyImpl)o;
      if( _parts.size() == k.size() ) {
        ListIterator thisI = _parts.listIterator();
        ListIterator kI = k._parts.listIterator();
        equal = true;
        while( equal && thisI.hasNext() && kI.hasNext() ) {
          //
          // Numeric and string keys are converted to string for comparison.
          // This will allow some oppurtunistic comparisons to succeed
          // if a key is specified as numeric but should really be, or recorded as, a string
          //
          Object thisPart = thisI.next();
          Object kPart = kI.next();
          // Parts compare by toString, so Integer 25 and String "25" match.
          if (!thisPart.toString().equals(kPart.toString())) {
            equal = false;
          }              
        }
      }
    }
    return equal;
  }

  /* (non-Javadoc)
   * @see com.ibm.dmh.dataobj.AssetDataObjectKey#getId(int)
   */
  public Object getId(int i) throws DataObjectException {
    // Indexing is 1-based: i=1 returns _parts.get(0). Zero, negatives and values above size()
    // throw.
    if ((i > 0) && (i <= this.size())) {
      return _parts.get(i-1);
    } else {
      throw new DataObjectException(
          MsgMgr.dmh5244e(String.valueOf(i),String.valueOf(this.size())));
    }
  }
  
  /**
   * getId
   * 
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @param defaultObject - value to return if input i is out of range or not found
   * @return the id part indicated by the ordinal position (1,2,...)
   */
  public Object getId(int i, Object defaultObject) {
    Object oId = defaultObject;
    if ((i > 0) && (i <= this.size())) {
      oId = _parts.get(i-1);  // Array relative is 0 but API is 1-relative)
    }
    return (oId);
  }
  static Class integerClass;

  public int getIntId(int i) throws DataObjectException {
    Object value = getId(i);
    // Only Integer parts qualify. A String part such as "ABC" throws, with the value and
    // java.lang.Integer named in the message.
    if (!(value instanceof Integer)) {
      throw new DataObjectException(MsgMgr.dmh5245e(value.toString(),((integerClass == null) ? (integerClass = classForName("java.lang.Integer")) : integerClass).getName()));
    }
    return ((Integer)value).intValue();
  }

  /**
   * getIntId
   * 
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @param defaultInt - value to return if input i is out of range or not found
   * @return an int for the id part indicated by the ordinal position (1,2,...)
   */
  public int getIntId(int i, int defaultInt) {
    int id = defaultInt;
    if ((i > 0) && (i <= this.size())) {
      Object o = _parts.get(i-1);  // Array relative is 0 but API is 1-relative)
      // Unlike getIntId(int), a non-numeric part yields defaultInt here instead of throwing.
      if (o instanceof Number) {
        id = ((Number) o).intValue();
      }
    }
    return (id);
  }

  /**
   * getStringId
   * 
   * @param i - the 1-relative id part (not 0-relative as in arrays).
   * @param defaultString - value to return if input i is out of range or not found
   * @return the string version of the id indicated by the ordinal position (1,2,...).
   */
  public String getStringId(int i, String defaultString) {
    String stringId = defaultString;
    if ((i > 0) && (i <= this.size())) {
      Object o = _parts.get(i-1);  // Array relative is 0 but API is 1-relative)
      stringId = o.toString();
    }
    return (stringId);
  }
  
  public int size() {
    return _parts.size();
  }
  
  public String toString() {
    // Uses List formatting, for example "[13, 25, NTMVSA]", unlike getStringId, which gives
    // "13.25.NTMVSA".
    return _parts.toString();
  }
  
  public String toString(String delimiter) {
    // The delimiter goes only between parts. The register uses " " here to build its lookup
    // strings.
    return StringUtils.join(_parts.iterator(), delimiter); 
  }
  
  public int hashCode() {
    int hash = 0;
    // Part hashes are summed, so order does not matter: keys 1.2 and 2.1 hash alike. A key with no
    // parts hashes to 0.
    for (int i = 0; i < _parts.size(); i++) {
      hash += _parts.get(i).toString().hashCode();
    }
    return hash;
  }

  /**
   * getStringId
   * 
   * create a compound String from the parts of a key. The compound string is composed of all the key parts 
   * separated by ".".
   * 
   * @return compound string identifier
   */
  public String getStringId() {
    return (StringUtils.join(_parts.iterator(),".")); 
  }
  static final Class classForName(final String className) {
    Class result = null;
    try {
      result = Class.forName(className);
    }
    catch (final ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return result;
  }
}
