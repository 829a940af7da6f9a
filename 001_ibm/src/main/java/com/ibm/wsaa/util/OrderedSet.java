package com.ibm.wsaa.util;

import java.util.LinkedHashSet;

/**
 * A Set that keeps its elements in insertion order.
 */
public class OrderedSet extends LinkedHashSet {
}
