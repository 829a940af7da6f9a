/*
 * Declares an empty public class, holding no fields, methods or logic.
 */
package com.ibm.assetlocator;

public class Copy_3_of_CmvcTest {

}
