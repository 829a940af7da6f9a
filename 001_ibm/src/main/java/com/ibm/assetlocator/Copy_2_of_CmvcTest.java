/*
 * Declares an empty public class with no members and no behavior.
 */
package com.ibm.assetlocator;

public class Copy_2_of_CmvcTest {

}
