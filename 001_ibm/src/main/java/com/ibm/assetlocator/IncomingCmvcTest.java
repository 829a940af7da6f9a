/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.ibm.assetlocator;

public class IncomingCmvcTest {

}
