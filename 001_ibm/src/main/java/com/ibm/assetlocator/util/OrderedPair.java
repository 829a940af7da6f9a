package com.ibm.assetlocator.util;

/**
 * A pair of values, first and second.
 */
public class OrderedPair {

	private Object first;
	private Object second;

	public OrderedPair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
}
