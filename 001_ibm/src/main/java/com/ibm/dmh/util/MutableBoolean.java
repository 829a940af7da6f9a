package com.ibm.dmh.util;

import java.io.Serializable;

/**
 * <b>MutableBoolean</b> is a helper class that allows the caller to pass
 * in a boolean and return a modified boolean to the caller via the class.
 *
 */
public class MutableBoolean implements Serializable {

  /**
   * Constructs a new <b>MutableBoolean</b> object and sets the value to the 
   * boolean value that is passed in.
   *
   * @param initValue The initial value of the boolean.
   * 
   */
  public MutableBoolean(boolean initValue) {
    value = initValue;
  }

  /**
   * Public and written directly; the called code sets it to pass a result back to the caller.
   */
  public boolean value;

}
