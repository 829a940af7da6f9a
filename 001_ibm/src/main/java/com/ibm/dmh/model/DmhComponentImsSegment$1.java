/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.ibm.dmh.model;

class DmhComponentImsSegment$1 {}
