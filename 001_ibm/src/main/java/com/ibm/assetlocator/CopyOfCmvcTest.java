/*
 * Declares an empty public class; it has no members or behavior.
 */
package com.ibm.assetlocator;

public class CopyOfCmvcTest {

}
