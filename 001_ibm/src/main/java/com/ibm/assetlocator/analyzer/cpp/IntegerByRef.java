package com.ibm.assetlocator.analyzer.cpp;

/*
 * Java cannot pass an int by reference, like the C++
 * void f(int & i);
 * 
 * So here is a class - which will be used when a numeric reference has
 * to be passed to a method.
 */
class IntegerByRef
{
  /**
   * The callee writes value, and the caller reads the change after the call.
   */
  public int value=0;
  
  IntegerByRef() { value=0;}
  IntegerByRef(int i) { value=i;}
}
